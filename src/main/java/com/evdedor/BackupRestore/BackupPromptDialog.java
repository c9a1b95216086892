package com.evdedor.BackupRestore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evdedor.classes.AllFunction;

/**
 * Recommends a backup before the data changes (arguments "message" and "comingFrom"). "Backup"
 * makes one and tells the activity's BackupRestoreEventListener; "Skip" goes on at once through
 * the activity's BackupPromptListener.
 */
public class BackupPromptDialog extends DialogFragment {
    public interface BackupPromptListener {
        void onRestoreConfirmed(DialogFragment dialog);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences prefs = requireContext().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        return new AlertDialog.Builder(requireContext())
                .setTitle(prefs.getString("AlertKey", "Alert"))
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton("Backup", (dialog, which) -> backup(prefs))
                .setNegativeButton("Skip", (dialog, which) ->
                        ((BackupPromptListener) requireActivity()).onRestoreConfirmed(this))
                .create();
    }

    /** Into the chosen backup folder when one is set, as the auto backup does; else the default one. */
    private void backup(SharedPreferences prefs) {
        String folder = prefs.getString("FOLDER_PERMISSION_URI", "");
        boolean hasFolderUri = !folder.isEmpty();
        if (!hasFolderUri) {
            folder = AllFunction.getDefaultBackupFolder(requireContext());
        }
        new AllFunction(requireContext()).createBackup("Backup " + AllFunction.formatDate(System.currentTimeMillis(), "dd-MM-yyyy HH-mm-ss"), folder, "", hasFolderUri);
        ((BackupRestoreEvents.BackupRestoreEventListener) requireActivity())
                .onRestoreDialogAction(true, this, requireArguments().getString("comingFrom"));
    }
}
