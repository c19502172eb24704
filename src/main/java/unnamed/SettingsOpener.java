/*
 * Opens the system page where the user lets this app install packages. Starting it with a request
 * code makes the user's return come back to the activity's onActivityResult.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lanredex.container.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The unknown-sources dialog's positive button: opens the setting for this app, whose result comes
 * back to onActivityResult under request code 3.
 */
public final class SettingsOpener implements Function1<DialogBuilder, Unit> {
    private final MainActivity activity;

    public SettingsOpener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(DialogBuilder dialog) {
        // The package URI sends the page straight to this app's entry rather than the full list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName()));
        // 3 is the code that onActivityResult matches to resume the install, separate from 1 for
        // permissions and 2 for the installer.
        activity.startActivityForResult(intent, 3);
        return Unit.INSTANCE;
    }
}
