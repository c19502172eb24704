/*
 * Launches MainActivity from the launcher entry in Robolectric, prints the first screen's texts
 * and checkbox states, and saves a picture of it. The activity's window is drawn first; a showing
 * dialog is then drawn dimmed and centred over it, because it has its own window. Native graphics
 * mode makes the drawing produce real pixels for the PNG.
 */
package com.lanredex.container;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, not a test: launches MainActivity from the app's launcher entry in Robolectric,
 * prints what the first screen shows and saves it as target/screen.png. The README's start command
 * runs it; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent carries no extras, so the build-choice dialog is on screen as the app
        // starts normally.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs work posted during setup so the texts and dialog are final before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Target:           " + activity.views.targetAppName.getText());
        System.out.println("Info:             " + activity.views.targetAppAdditionalInfo.getText());
        System.out.println("Free space:       " + activity.views.remainingCapacity.getText()
                + (activity.views.remainingCapacityCheckbox.isChecked() ? " [x]" : " [ ]"));
        System.out.println("Storage:          " + activity.views.sdPermissionsStatus.getText()
                + (activity.views.sdCardPermissionsCheckbox.isChecked() ? " [x]" : " [ ]"));
        System.out.println("Button:           " + activity.views.installAppText.getText());

        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the laid-out decor view; with w360dp-h640dp at xhdpi, a scale of 2,
        // that is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:           " + shadowOf(dialog).getMessage()
                    + " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                    + "] [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
            View box = dialog.getWindow().getDecorView();
            // An alpha of 0x80 black, about half, dims the screen behind the dialog as the system
            // would.
            canvas.drawARGB(0x80, 0, 0, 0);
            // The dialog's window is centred: a 600-pixel-wide box on a 720-pixel bitmap is
            // shifted right by 60.
            canvas.translate((bitmap.getWidth() - box.getWidth()) / 2f, (bitmap.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        }
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/screen.png");
    }
}
