/**
 * Stand-in for Firebase Remote Config, which is not served: fetchAndActivate fetches the values
 * from the backend replacement (ApiUrls.remoteConfigUrl) on a background thread and activates
 * them; its Task fails when the server cannot be reached.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import network.ApiRequest;
import network.ApiUrls;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, String> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                JSONObject data = new JSONObject(ApiRequest.send("POST", ApiUrls.remoteConfigUrl, new HashMap<>())).getJSONObject("data");
                synchronized (values) {
                    values.clear();
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        values.put(key, data.getString(key));
                    }
                }
                source.setResult(true);
            } catch (Exception e) {
                source.setException(new Exception("Remote config could not be fetched from " + ApiUrls.remoteConfigUrl, e));
            }
        }).start();
        return source.getTask();
    }

    /** The active value of the key, "" when it has none. */
    public String getString(String key) {
        synchronized (values) {
            return values.getOrDefault(key, "");
        }
    }
}
