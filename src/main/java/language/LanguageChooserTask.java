package language;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Loads the texts of the language in pref "selected_language" from assets/language/<code>.properties
 * ("en" when there is no such file) into the prefs under their keys ("AlertKey", "OkeyKey", ...),
 * then calls onComplete on the main thread.
 */
public class LanguageChooserTask extends AsyncTask<Void, Void, Void> {
    public interface LanguageChooserListener {
        void onComplete();
    }

    private final Activity activity;
    private final LanguageChooserListener listener;

    /** showProgress: no caller asks for a progress dialog, so none is shown. */
    public LanguageChooserTask(Activity activity, LanguageChooserListener listener, boolean showProgress) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public Void doInBackground(Void... params) {
        SharedPreferences prefs = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        String language = prefs.getString("selected_language", "en");
        Properties texts = new Properties();
        try (InputStream in = open(language)) {
            texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e("LanguageChooserTask", e.toString());
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : texts.stringPropertyNames()) {
            editor.putString(key, texts.getProperty(key));
        }
        editor.apply();
        return null;
    }

    private InputStream open(String language) throws Exception {
        try {
            return activity.getAssets().open("language/" + language + ".properties");
        } catch (java.io.FileNotFoundException e) {
            return activity.getAssets().open("language/en.properties");
        }
    }

    @Override
    public void onPostExecute(Void unused) {
        listener.onComplete();
    }
}
