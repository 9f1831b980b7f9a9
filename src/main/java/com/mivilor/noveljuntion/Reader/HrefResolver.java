/*
 * Computes Utility.extractPath(base) once, then ToAbsolute joins that stored parent with each
 * given path via Utility.concatPath.
 */
package com.mivilor.noveljuntion.Reader;

public class HrefResolver {
    private String mParentPath;

    public HrefResolver(String base){
        mParentPath = Utility.extractPath(base);
    }

    public String ToAbsolute(String path){
        return Utility.concatPath(mParentPath, path);
    }
}
