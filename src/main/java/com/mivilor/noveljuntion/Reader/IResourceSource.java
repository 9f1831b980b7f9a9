package com.mivilor.noveljuntion.Reader;

import android.net.Uri;

/**
 * It fetches the resource info from resource's location.
 */
public interface IResourceSource {
    /**
     * Returns the ResourceResponse for the resource found at href.
     */
    ResourceResponse fetch(Uri href);
}
