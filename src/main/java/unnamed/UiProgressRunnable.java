/*
 * Carries one progress value from the worker to the button text; it must be posted to the UI
 * thread because it changes a view.
 */
package unnamed;

import com.lanredex.container.MainActivity;

/** Runs on the UI thread: shows the copy's percentage on the install button, e.g. "Install 42%". */
public final class UiProgressRunnable implements Runnable {
    private final MainActivity activity;
    private final String title;
    private final int percent;

    public UiProgressRunnable(MainActivity activity, String title, int percent) {
        this.activity = activity;
        this.title = title;
        this.percent = percent;
    }

    @Override
    public void run() {
        // With title "Install" and percent 41 the button reads "Install 41%".
        activity.views.installAppText.setText(title + " " + percent + "%");
    }
}
