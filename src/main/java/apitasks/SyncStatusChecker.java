package apitasks;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

import network.ApiRequest;
import network.ApiUrls;
import network.HttpMethod;

/**
 * Asks the server for the signed-in user's sync status ("newUser" until the account has sent a
 * sync setting, then "existingUser") and storage ("Moon Sync", "iCloud", "Dropbox"); the listener
 * gets them on the main thread, or "error" and "" when the server could not answer for the user.
 */
public class SyncStatusChecker {
    public interface SyncStatusListener {
        void onSyncStatus(String status, String storage);
    }

    public SyncStatusChecker(Context context, boolean showProgress, SyncStatusListener listener) {
        this(context, showProgress, listener, ApiUrls.syncStatusUrl, new HashMap<>());
    }

    SyncStatusChecker(Context context, boolean showProgress, SyncStatusListener listener, String url, HashMap<String, String> params) {
        new ApiRequest(context, params, 0, url, showProgress, HttpMethod.POST.getName(), (response, code) -> {
            String status = "error", storage = "";
            try {
                JSONObject data = new JSONObject(response).getJSONObject("data");
                status = data.getString("status");
                storage = data.getString("storage");
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onSyncStatus(status, storage);
        });
    }
}
