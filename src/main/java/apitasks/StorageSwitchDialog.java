package apitasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Asks whether to move the account's cloud storage to "Moon Sync". Yes moves it through
 * SyncTransferTask and reports whether the storage is now "Moon Sync"; No reports false.
 */
public class StorageSwitchDialog {
    public interface StorageSwitchListener {
        void onStorageSwitch(boolean switched);
    }

    public StorageSwitchDialog(Context context, boolean showProgress, StorageSwitchListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        new AlertDialog.Builder(context)
                .setTitle(prefs.getString("AlertKey", "Alert"))
                .setMessage(prefs.getString("StorageSwitchMessageKey", "Change your storage to \"Moon Sync\"?"))
                .setCancelable(false)
                .setPositiveButton(prefs.getString("YesKey", "Yes"), (dialog, which) -> new SyncTransferTask(context, showProgress,
                        (status, storage) -> listener.onStorageSwitch(storage.equals("Moon Sync"))))
                .setNegativeButton(prefs.getString("NoKey", "No"), (dialog, which) -> listener.onStorageSwitch(false))
                .show();
    }
}
