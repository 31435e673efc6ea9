/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: one message, made by the
 * FirebaseMessagingService stand-in from the extras of the Intent that delivered it.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
    }

    /** The message's data payload: its String extras by key. */
    public Map<String, String> getData() {
        return data;
    }
}
