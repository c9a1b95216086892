package com.evdedor.BackupRestore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evdedor.classes.AllFunction;

import apitasks.SyncTransferTask;
import constants.AppConstants;

/**
 * Recommends a backup before the data changes (arguments "message" and "comingFrom"). "Backup"
 * makes one first. For the restore's prompt (comingFrom "splash") Backup then tells the
 * activity's BackupRestoreEventListener, and "Skip" goes on at once through the activity's
 * BackupPromptListener. For the cloud sync's prompt (any other comingFrom) both go on with the
 * download of the account's data; the sync's SHOW_PROGRESS broadcast moves the activity on.
 */
public class BackupPromptDialog extends DialogFragment {
    public interface BackupPromptListener {
        void onRestoreConfirmed(DialogFragment dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences prefs = requireContext().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        boolean restore = "splash".equals(requireArguments().getString("comingFrom"));
        return new AlertDialog.Builder(requireContext())
                .setTitle(prefs.getString("AlertKey", "Alert"))
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton("Backup", (dialog, which) -> backup(prefs, restore))
                .setNegativeButton("Skip", (dialog, which) -> {
                    if (restore) {
                        ((BackupPromptListener) requireActivity()).onRestoreConfirmed(this);
                    } else {
                        download(prefs);
                    }
                })
                .create();
    }

    /** Into the chosen backup folder when one is set, as the auto backup does; else the default one. */
    private void backup(SharedPreferences prefs, boolean restore) {
        String folder = prefs.getString("FOLDER_PERMISSION_URI", "");
        boolean hasFolderUri = !folder.isEmpty();
        if (!hasFolderUri) {
            folder = AllFunction.getDefaultBackupFolder(requireContext());
        }
        new AllFunction(requireContext()).createBackup("Backup " + AllFunction.formatDate(System.currentTimeMillis(), "dd-MM-yyyy HH-mm-ss"), folder, "", hasFolderUri);
        if (restore) {
            ((BackupRestoreEvents.BackupRestoreEventListener) requireActivity())
                    .onRestoreDialogAction(true, this, requireArguments().getString("comingFrom"));
        } else {
            download(prefs);
        }
    }

    /** As the other download branches of the cloud sync choice: storage to Moon Sync, sync on, then the download. */
    private void download(SharedPreferences prefs) {
        Context context = requireActivity();
        new SyncTransferTask(context, false, (status, storage) -> {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("sync_status", true);
            editor.putString("last_sync_date", "1970-01-01 04:30:00");
            editor.apply();
            AppConstants.syncStatusValue = "1";
            AllFunction.updateSyncSettings(context);
            AllFunction.startSyncService(context, "DOWNLOAD", 101);
        });
    }
}
