// Stand-in for the promotion SDK's log switch: the stand-in SDK logs nothing.
package com.service.promotion.util.log;

public class LogHelper {

    public static void setDebug(boolean debug) {
    }
}
