package com.evdedor.BackupRestore;

import androidx.fragment.app.DialogFragment;

/**
 * Events of the backup and restore dialogs.
 */
public class BackupRestoreEvents {
    /** Called once the backup that a dialog asked for is made. */
    public interface BackupRestoreEventListener {
        void onRestoreDialogAction(boolean backupDataFile, DialogFragment dialog, String comingFrom);
    }
}
