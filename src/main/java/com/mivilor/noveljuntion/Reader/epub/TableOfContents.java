package com.mivilor.noveljuntion.Reader.epub;

import java.util.ArrayList;

/**
 * The NCX nav points in document order (nested points follow their parent).
 */
public class TableOfContents extends ArrayList<NavPoint> {
}
