/* App-store SDK internal (missing): statistics of the floating icon, its menu and panels. */
package com.tencent.ysdk.shell.module.icon.impl;

import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.Map;

public class IconModuleStat {
    /** One page event: what was shown or clicked, on which page view. */
    public static class IconEventParams {
        String eventName;
        int flag;
        String retDetail;
        Map<String, String> eventParams;
        StatConstants.PageType pageType;
        String pageId;
        String pvId;
        StatConstants.EventType eventType;
        String eventTarget;

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public void setRetDetail(String retDetail) {
            this.retDetail = retDetail;
        }

        public void setEventParams(Map<String, String> eventParams) {
            this.eventParams = eventParams;
        }

        public void setPageType(StatConstants.PageType pageType) {
            this.pageType = pageType;
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }

        public void setPvId(String pvId) {
            this.pvId = pvId;
        }

        public void setEventType(StatConstants.EventType eventType) {
            this.eventType = eventType;
        }

        public void setEventTarget(String eventTarget) {
            this.eventTarget = eventTarget;
        }
    }

    public static void reportIconBasicEvent(String event, int ret, String msg, Map<String, String> params) {
        StatHelper.reportApiEventWithDeviceInfo(event, ret, msg, params, System.currentTimeMillis(), true);
    }

    public static void reportIconEvent(String event, int ret, String msg, Map<String, String> params,
                                       StatConstants.EventType eventType, String eventTarget) {
        StatHelper.reportEventData(event, ret, msg, params, System.currentTimeMillis(), true, eventType, eventTarget);
    }

    public static void reportIconPageEvent(IconEventParams p) {
        StatHelper.reportPageData(p.eventName, p.flag, p.retDetail, p.eventParams, System.currentTimeMillis(), true,
                p.pageType, p.pageId, p.pvId, p.eventType, p.eventTarget);
    }
}
