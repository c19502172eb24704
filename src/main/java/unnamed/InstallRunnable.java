/*
 * Does an install's file work off the UI thread, in a fixed order: data files, then OBB files,
 * then the APK copy. One progress callback is shared by all three steps, so the button's
 * percentage restarts at 0% for each list.
 */
package unnamed;

import android.os.Environment;

import com.androeed.installer_com.jutsugames.operator112.R;
import com.lanredex.container.MainActivity;

import java.io.File;

import kotlin.jvm.functions.Function1;

/**
 * The worker's part of an install: the listed data and OBB files into the target app's folders on
 * external storage, then the chosen APK to the installer.
 */
public final class InstallRunnable implements Runnable {
    private final MainActivity activity;
    private final Function1 progress;

    public InstallRunnable(MainActivity activity, Function1 progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void run() {
        // Paths are built under the primary external storage root, in the target package's own
        // data and obb folders.
        File storage = Environment.getExternalStorageDirectory();
        String packageName = activity.getString(R.string.target_app_package_name);
        // Each asset list is copied only when its json_info is present; otherwise its folder is
        // not touched.
        if (activity.hasExternalDataInfo()) {
            activity.extractAssetFolder("external_data", "json_info/external_data.json",
                    new File(storage, "Android/data/" + packageName), progress);
        }
        if (activity.hasObbInfo()) {
            activity.extractAssetFolder("obb", "json_info/obb.json",
                    new File(storage, "Android/obb/" + packageName), progress);
        }
        // The APK step always runs, and always last, so data and OBB files are in place before the
        // installer starts.
        activity.copyInstallApk(progress);
    }
}
