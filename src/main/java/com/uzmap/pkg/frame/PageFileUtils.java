/*
 * String checks on page file names. A null name counts as empty, and a .stml path maps to .js.
 */
package com.uzmap.pkg.frame;

public class PageFileUtils {

    public static boolean isStmlFile(String file){
        if(file == null){
            file = "";
        }
        return file.endsWith(".stml");
    }

    public static boolean isPageFile(String file){
        if(file == null){
            file = "";
        }
        return file.endsWith(".stml") ||
               file.endsWith(".js");
    }

    public static String toJsPath(String file){
        if(isStmlFile(file)){
            // replace swaps every occurrence, so "a.stml.stml" becomes "a.js.js".
            return file.replace(".stml", ".js");
        }
        return file;
    }
}
