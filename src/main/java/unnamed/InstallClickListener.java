/*
 * Forwards a click on the install area to MainActivity.startInstall, which runs the checks before
 * any copying.
 */
package unnamed;

import android.view.View;

import com.lanredex.container.MainActivity;

/** The install button: a click runs MainActivity's install flow. */
public final class InstallClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public InstallClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is ignored.
        activity.startInstall();
    }
}
