package concurrency;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on one background thread, tasks one after another; onPreExecute runs at
 * once on the calling (main) thread and onPostExecute on the main thread with the result.
 */
public abstract class BackgroundTask<P, Pr, R> {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void onPreExecute() {
    }

    public abstract R doInBackground(P... params);

    public void onPostExecute(R result) {
    }

    @SafeVarargs
    public final void execute(P... params) {
        onPreExecute();
        EXECUTOR.execute(() -> {
            R result = doInBackground(params);
            mainHandler.post(() -> onPostExecute(result));
        });
    }
}
