package apitasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;

import network.ApiRequest;
import network.ApiUrls;
import network.HttpMethod;

/**
 * Asks the server whether the account already holds cloud data, then lets the user download the
 * account's data (choice "1") or upload this device's data (choice "0"). The option is "2" when
 * the account holds cloud data, "0" when it does not.
 */
public class CloudSyncChoiceDialog {
    public interface CloudSyncChoiceListener {
        void onCloudSyncChoice(String choice, String option);
    }

    public CloudSyncChoiceDialog(Context context, boolean showProgress, CloudSyncChoiceListener listener) {
        new ApiRequest(context, new HashMap<>(), 0, ApiUrls.syncStatusUrl, showProgress, HttpMethod.POST.getName(), (response, code) -> {
            String option = "0";
            try {
                if (new JSONObject(response).getJSONObject("data").getBoolean("has_data")) {
                    option = "2";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String cloudOption = option;
            SharedPreferences prefs = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
            new AlertDialog.Builder(context)
                    .setTitle(prefs.getString("CloudSyncTitleKey", "Cloud Sync"))
                    .setMessage(prefs.getString("CloudSyncChoiceKey", "Download your Moon Sync data to this device, or upload this device's data?"))
                    .setCancelable(false)
                    .setPositiveButton(prefs.getString("DownloadKey", "Download"), (dialog, which) -> listener.onCloudSyncChoice("1", cloudOption))
                    .setNegativeButton(prefs.getString("UploadKey", "Upload"), (dialog, which) -> listener.onCloudSyncChoice("0", cloudOption))
                    .show();
        });
    }
}
