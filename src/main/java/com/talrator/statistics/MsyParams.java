/*
 * Constant app and channel ids for the statistics package.
 */
package com.talrator.statistics;

public class MsyParams {
    public static final String APP_ID = "";
    public static final String CHANNEL_ID = "";
}
