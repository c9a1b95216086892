package apitasks;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;

import network.ApiUrls;

/**
 * Moves the signed-in user's cloud storage to "Moon Sync"; the listener gets the sync status and
 * storage after the move, as SyncStatusChecker gives them.
 */
public class SyncTransferTask extends SyncStatusChecker {
    public SyncTransferTask(Context context, boolean showProgress, SyncStatusListener listener) {
        super(context, showProgress, listener, ApiUrls.syncStorageUrl, new HashMap<>(Collections.singletonMap("storage", "Moon Sync")));
    }
}
