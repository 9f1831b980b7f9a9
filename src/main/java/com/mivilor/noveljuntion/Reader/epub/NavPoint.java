package com.mivilor.noveljuntion.Reader.epub;

/**
 * One entry of the NCX table of contents.
 */
public class NavPoint {
    private final String mNavLabel;
    private final String mContent;
    private final int mPlayOrder;

    public NavPoint(String navLabel, String content, int playOrder) {
        mNavLabel = navLabel;
        mContent = content;
        mPlayOrder = playOrder;
    }

    public String getNavLabel() {
        return mNavLabel;
    }

    /**
     * The target: a path inside the book, with an optional "#fragment".
     */
    public String getContent() {
        return mContent;
    }

    public int getPlayOrder() {
        return mPlayOrder;
    }
}
