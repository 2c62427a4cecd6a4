/* App-store SDK internal (missing): state shared by the events of one pay action. */
package com.tencent.ysdk.shell.module.stat;

public class StatEvent {
    public static class PayEvent {
        private static volatile String sBuyType = "";

        public static String getBuyType() {
            return sBuyType;
        }

        public static void setBuyType(String buyType) {
            sBuyType = buyType;
        }
    }
}
