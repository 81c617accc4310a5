/*
 * Runs work off the main thread: subclasses override doInBackground and onPostExecute and call
 * start(). Each start spawns a new thread that does the work and then posts the finishing step to
 * the main looper. The cancelled flag is shared between cancel() and that posted step.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground() on its own thread, then onPostExecute() on the main thread unless the
 * task was cancelled first.
 */
public class BackgroundTask {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Activity activity;
    /**
     * volatile so a write from another thread is seen. It is checked only when the posted step
     * runs, so cancelling never stops doInBackground itself.
     */
    private volatile boolean cancelled;

    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doInBackground();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread just before the callback, so a cancel() made
                        // earlier on the main thread always suppresses it.
                        if (!cancelled) {
                            onPostExecute();
                        }
                    }
                });
            }
        }, "BackgroundTask").start();
    }

    public void cancel() {
        cancelled = true;
    }

    protected void doInBackground() {
    }

    protected void onPostExecute() {
    }
}
