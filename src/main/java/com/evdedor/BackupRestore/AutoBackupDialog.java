/*
 * Shows the prompt with no handler on its positive button. onStart then gives that button a
 * handler that opens the system folder picker without closing the dialog. onActivityResult keeps
 * the access, stores the folder, reports "Select Folder" and only then dismisses. The host
 * activity must implement AutoBackupListener, or the casts throw ClassCastException.
 */
package com.evdedor.BackupRestore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Auto backup is on but its folder can no longer be written: pick the folder again ("Select
 * Folder", kept as FOLDER_PERMISSION_URI) or "Cancel". The activity's AutoBackupListener gets
 * the button's name.
 */
public class AutoBackupDialog extends DialogFragment {
    public interface AutoBackupListener {
        void onBackupDialogAction(String btnName);
    }

    /**
     * Request code that matches the picker's result to this dialog.
     */
    private static final int PICK_FOLDER = 4321;
    private SharedPreferences prefs;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept in the field because onActivityResult writes the picked folder through it.
        prefs = requireContext().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        return new AlertDialog.Builder(requireContext())
                .setTitle(prefs.getString("AutoBackupTitle", "Auto Backup"))
                .setMessage("The auto backup folder can no longer be reached. Select the folder for the backups again.")
                .setPositiveButton("Select Folder", null)
                .setNegativeButton(prefs.getString("CancelKey", "Cancel"), (dialog, which) ->
                        ((AutoBackupListener) requireActivity()).onBackupDialogAction("Cancel"))
                .create();
    }

    /** The picker's result comes back here, so its button must not close the dialog. */
    @Override
    public void onStart() {
        // super.onStart shows the dialog, and the AlertDialog's buttons exist only after that, so
        // the listener is replaced here rather than in onCreateDialog.
        super.onStart();
        ((AlertDialog) requireDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), PICK_FOLDER));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick stores nothing and leaves the dialog open for another try.
        if (requestCode == PICK_FOLDER && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri folder = data.getData();
            // Persistable read and write access lets the folder be used after the app restarts.
            requireContext().getContentResolver().takePersistableUriPermission(folder,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            prefs.edit().putString("FOLDER_PERMISSION_URI", folder.toString()).apply();
            ((AutoBackupListener) requireActivity()).onBackupDialogAction("Select Folder");
            dismiss();
        }
    }
}
