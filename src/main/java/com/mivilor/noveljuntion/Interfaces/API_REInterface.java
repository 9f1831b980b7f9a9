/*
 * Callback pair: Success receives a JSONObject, Error receives a VolleyError.
 */
package com.mivilor.noveljuntion.Interfaces;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface API_REInterface {
    void Success(JSONObject response);
    void Error(VolleyError error);
}
