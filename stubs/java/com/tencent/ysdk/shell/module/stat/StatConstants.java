/*
 * Stand-in for the app-store SDK's stat constants.
 */
package com.tencent.ysdk.shell.module.stat;

public class StatConstants {
    public enum EventType {
        Default("0"), Click("1"), Media("2"), Show("3");

        private final String value;

        EventType(String value) {
            this.value = value;
        }

        public String val() {
            return value;
        }
    }

    public enum PageType {
        Default("0"), H5("1"), PopWindow("2"), FloatWindow("3");

        private final String value;

        PageType(String value) {
            this.value = value;
        }

        public String val() {
            return value;
        }
    }
}
