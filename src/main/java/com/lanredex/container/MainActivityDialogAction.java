/*
 * Runs the positive button of a storage-permission dialog: DialogBuilder calls invoke with itself
 * when the button is clicked, and the action code fixed at construction picks what the activity
 * does next. Each instance serves one dialog.
 */
package com.lanredex.container;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import unnamed.DialogBuilder;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The positive buttons of the storage permission dialogs: 0 asks for the permission again, 1 opens
 * this app's page in the system settings, where a permission that can no longer be asked for is
 * given.
 */
public final class MainActivityDialogAction implements Function1<DialogBuilder, Unit> {
    private final int action;
    private final MainActivity activity;

    public MainActivityDialogAction(int action, MainActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public Unit invoke(DialogBuilder dialog) {
        // Only 0 asks again; every other code, not just 1, opens this package's details page.
        if (action == 0) {
            activity.requestStoragePermission();
        } else {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())));
        }
        // Function1 needs a value back, and Unit.INSTANCE stands for none.
        return Unit.INSTANCE;
    }
}
