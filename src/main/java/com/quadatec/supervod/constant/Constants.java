package com.quadatec.supervod.constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared mutable map for the whole process; every caller reads and writes the same entries.
 */
public class Constants {
    public static final String SERVICE_NAME="com.quadatec.supervod.service.videoservice";
    public static final String VIDEOSERVICE_RECEIVER = "com.quadatec.hd.broadcast.playreceiver";
    /** Signature permission that VideoService's broadcast and every receiver of it require. */
    public static final String VIDEOSERVICE_PERMISSION = "com.quadatec.supervod.permission.PLAY_STATE";
    // Synchronized: the up/down vote threads write it while the UI reads it.
    public static Map<String, Integer> upOrDownMap=Collections.synchronizedMap(new HashMap<String,Integer>());
    /**
     * Three seconds, written as milliseconds.
     */
    public static final int EXITPLAYTIME=3*1000;
    /**
     * Five seconds, written as milliseconds.
     */
    public static final int HIDDENVIEWTIME=5*1000;

    public static final String NORMAL="NORMAL";
    public static final String PLAY="PLAY";
    public static final String DATEFORMATE="yyyy-MM-dd";
    /**
     * Upper-case MM is month and lower-case mm is minutes, so this pattern yields hours and
     * minutes.
     */
    public static final String DATEFORMATE1="HH:mm";
    public static final String DATEFORMATE2="MM-dd";
}
