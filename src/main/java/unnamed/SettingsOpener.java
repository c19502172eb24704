package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lanredex.container.MainActivity;

/**
 * The unknown-sources dialog's positive button: opens the setting for this app, whose result comes
 * back to onActivityResult under request code 3.
 */
public final class SettingsOpener implements OneArgFunction<DialogBuilder, UnitHolder> {
    private final MainActivity activity;

    public SettingsOpener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public UnitHolder invoke(DialogBuilder dialog) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 3);
        return UnitHolder.INSTANCE;
    }
}
