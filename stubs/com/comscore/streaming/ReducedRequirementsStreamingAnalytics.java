// Stand-in for comScore's ReducedRequirementsStreamingAnalytics (streaming analytics library; not
// served). It sends nothing: every call is kept in `calls`, as a copy of the metadata it was given
// plus "call" -> "content:<type>", "ad:<type>" or "stop".
package com.comscore.streaming;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReducedRequirementsStreamingAnalytics {

    public static final List<Map<String, String>> calls = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public void playVideoContentPart(Map<String, String> metadata, int contentType) {
        keep(metadata, "content:" + contentType);
    }

    public void playVideoAdvertisement(Map<String, String> metadata, int adType) {
        keep(metadata, "ad:" + adType);
    }

    public void stop() {
        keep(null, "stop");
    }

    private static void keep(Map<String, String> metadata, String call) {
        Map<String, String> copy = metadata != null ? new HashMap<>(metadata) : new HashMap<String, String>();
        copy.put("call", call);
        calls.add(copy);
    }
}
