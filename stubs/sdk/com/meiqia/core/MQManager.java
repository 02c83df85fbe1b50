// Stand-in for the Meiqia customer-chat SDK (com.meiqia), which cannot be had: only what the app calls.
package com.meiqia.core;

/**
 * 美洽核心管理
 */
public class MQManager {
    private static boolean sDebugMode;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }
}
