package cloudsync;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Dialog of the cloud sync items. The splash screen only creates it and implements its listener.
 */
public class CloudSyncDialog extends DialogFragment {
    public interface CloudSyncDialogListener {
        void onItemsLoaded(ArrayList<HashMap<String, String>> list);
    }
}
