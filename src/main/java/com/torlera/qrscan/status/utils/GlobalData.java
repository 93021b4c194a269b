package com.torlera.qrscan.status.utils;

/**
 * App-wide screen marker: 1 is the scan screen, where Back offers to leave the app.
 */
public class GlobalData {
    public static int SELECTEDSCREEN = 1;
}
