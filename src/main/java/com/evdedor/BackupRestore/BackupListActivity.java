package com.evdedor.BackupRestore;

import androidx.appcompat.app.AppCompatActivity;

/** The backup list screen; StartupTask finishes a restore that is started from it. */
public class BackupListActivity extends AppCompatActivity {
}
