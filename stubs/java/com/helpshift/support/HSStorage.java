// Stand-in for the support-desk SDK's local store (com.helpshift, internal): values kept in memory.
package com.helpshift.support;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

public class HSStorage {
    final Map<String, Object> values = new HashMap<String, Object>();

    public void setIssuesTs(String ts, String profileId) {
        values.put("issuesTs" + profileId, ts);
    }

    public void storeIssues(JSONArray issues, String profileId, boolean merge, boolean notify) {
        values.put("issues" + profileId, issues);
    }

    public void storeReply(String reply, String profileId) {
        values.put("reply" + profileId, reply);
    }

    public void storeConversationDetail(String text, String loginId) {
        values.put("conversationDetail" + loginId, text);
    }

    public void storeIssueArchivalPrefillText(String text, String loginId) {
        values.put("archivalPrefill" + loginId, text);
    }

    public void setForegroundIssue(String issueId) {
        values.put("foregroundIssue", issueId);
    }

    public Object get(String key) {
        return values.get(key);
    }
}
