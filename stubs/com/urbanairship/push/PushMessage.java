// Stand-in for Airship's push message (see com.urbanairship.UAirship): reads the push payload's
// bundle. Actions come from the JSON object under the actions key, each value kept as its JSON
// text.
package com.urbanairship.push;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PushMessage {
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_TITLE = "com.urbanairship.title";
    public static final String EXTRA_ACTIONS = "com.urbanairship.actions";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public Bundle getPushBundle() {
        return pushBundle;
    }

    public boolean containsKey(String key) {
        return pushBundle.containsKey(key);
    }

    public String getExtra(String key) {
        return pushBundle.getString(key);
    }

    public String getExtra(String key, String defaultValue) {
        String value = getExtra(key);
        return value == null ? defaultValue : value;
    }

    public String getAlert() {
        return getExtra(EXTRA_ALERT);
    }

    public String getTitle() {
        return getExtra(EXTRA_TITLE);
    }

    public Map<String, String> getActions() {
        String json = getExtra(EXTRA_ACTIONS);
        if (json == null) return Collections.emptyMap();
        Map<String, String> actions = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String name = keys.next();
                Object value = object.get(name);
                // Values are JSON text rather than Airship's ActionValue objects: a string comes
                // back quoted, so {"open":"home"} maps open to "home" with its quote marks, and
                // numbers or objects keep their JSON form.
                actions.put(name, value instanceof String ? JSONObject.quote((String) value) : value.toString());
            }
        } catch (JSONException e) {
            return Collections.emptyMap();
        }
        return actions;
    }

    @Override
    public String toString() {
        return "PushMessage" + pushBundle;
    }
}
