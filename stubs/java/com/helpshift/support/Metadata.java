// Stand-in for the support-desk SDK (com.helpshift): user metadata and tags sent with a conversation.
package com.helpshift.support;

import java.util.Map;

public class Metadata {
    public final Map<String, Object> data;
    public final String[] tags;

    public Metadata(Map<String, Object> data, String[] tags) {
        this.data = data;
        this.tags = tags;
    }
}
