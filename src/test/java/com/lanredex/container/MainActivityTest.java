/*
 * Runs MainActivity under Robolectric against the sample target packed in the test assets, and
 * checks the screen, each install path and each dialog. Installs run on a worker, so
 * awaitInstaller pumps the main looper until the installer is started. Permissions, install
 * rights, the SDK level and asset reads are changed through shadows, and setUp resets the static
 * state those changes leave behind. Dialogs are checked through the latest AlertDialog.
 */
package com.lanredex.container;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;

import androidx.core.content.FileProvider;

import com.androeed.installer_com.jutsugames.operator112.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** MainActivity as Robolectric starts it, on the sample target bundled in the assets. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Must equal the target package name resource, since the copied files are looked for under
     * folders named after it.
     */
    private static final String TARGET = "com.example.sampletarget";
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // FileProvider caches its roots statically, while each test has a new data folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Robolectric keeps this one static across tests.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
    }

    /**
     * setup takes the activity through create, start and resume, so the first screen and any start
     * dialog exist on return.
     */
    private MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Passes both checks an install needs: the storage permission and the right to request package
     * installs.
     */
    private void allowEverything() {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    /**
     * The copy runs off the main thread and posts progress back, so the looper is idled in a loop
     * until an activity-for-result appears or 20 seconds pass. The final idle runs any progress
     * updates still queued.
     */
    private static ShadowActivity.IntentForResult awaitInstaller(MainActivity activity) {
        long deadline = SystemClock.uptimeMillis() + 20_000;
        ShadowActivity.IntentForResult started = null;
        while (started == null && SystemClock.uptimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the installer was not started", started);
        return started;
    }

    private byte[] asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /**
     * The temp folder must hold exactly one file, the copied APK.
     */
    private static byte[] copiedApk(MainActivity activity) throws Exception {
        File[] files = activity.getTempFolder().listFiles();
        assertEquals(1, files.length);
        return Files.readAllBytes(files[0].toPath());
    }

    /**
     * Only the newest dialog is returned, so a check always sees the last one shown.
     */
    private static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    private void assertDialog(int title, int message) {
        assertEquals(app.getString(title), shadowOf(dialog()).getTitle().toString());
        assertEquals(app.getString(message), shadowOf(dialog()).getMessage().toString());
    }

    /**
     * Idling lets work posted by the click handler run before the test checks it.
     */
    private static void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The first screen

    @Test
    public void firstScreenShowsTargetStatusAndModChoice() {
        // The launch intent has no extras, so the activity asks which build to install before
        // anything else.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();

        assertEquals("Sample Target", activity.views.targetAppName.getText().toString());
        assertEquals("Version 1.4.2, 50.0 MiB", activity.views.targetAppAdditionalInfo.getText().toString());
        // Free space depends on the host, so only the format is checked: digits, at most one
        // decimal, an optional unit prefix, then B.
        assertTrue(activity.views.remainingCapacity.getText().toString().matches("\\d+(\\.\\d)? [kMGTPE]?B"));
        assertEquals("Install", activity.views.installAppText.getText().toString());
        assertEquals("Storage permission not granted", activity.views.sdPermissionsStatus.getText().toString());
        assertFalse(activity.views.sdCardPermissionsCheckbox.isChecked());

        AlertDialog choice = dialog();
        assertEquals(app.getString(R.string.choose_message), shadowOf(choice).getMessage().toString());
        assertFalse(shadowOf(choice).isCancelable());
        assertFalse(MainActivity.selectedMod);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(MainActivity.selectedMod);

        // A permission given in the settings shows once the activity is back.
        shadowOf(app).grantPermissions(STORAGE);
        // pause and resume rerun the onResume refresh that reads the permission again.
        controller.pause().resume();
        assertEquals("Storage permission granted", activity.views.sdPermissionsStatus.getText().toString());
        assertTrue(activity.views.sdCardPermissionsCheckbox.isChecked());
    }

    @Test
    public void buttonSaysUpdateOnlyOverAnOlderInstalledVersion() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = TARGET;
        // 11 is below the bundled version code and gives Update. 12 is not older, so the button
        // falls back to Install with mode 0.
        installed.versionCode = 11;
        shadowOf(app.getPackageManager()).installPackage(installed);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Update", controller.get().views.installAppText.getText().toString());

        installed.versionCode = 12;
        shadowOf(app.getPackageManager()).installPackage(installed);
        controller.pause().resume();
        assertEquals("Install", controller.get().views.installAppText.getText().toString());
        assertEquals(0, controller.get().mode);
    }

    // Install and update

    /** Asset streams that, as any InputStream may, return at most 1000 bytes a read. */
    @Implements(AssetManager.class)
    public static class ShortReadAssets extends ShadowArscAssetManager14 {
        @RealObject private AssetManager assets;

        @Implementation
        public InputStream open(String name) throws IOException {
            // Capping every read at 1000 bytes proves the copy loop handles short reads instead of
            // expecting full buffers.
            return new FilterInputStream(assets.open(name, AssetManager.ACCESS_STREAMING)) {
                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    return super.read(b, off, Math.min(len, 1000));
                }
            };
        }
    }

    @Test
    @Config(shadows = ShortReadAssets.class)
    public void installCopiesDataObbAndApkThenStartsTheInstaller() throws Exception {
        allowEverything();
        MainActivity activity = start(null);
        final List<String> shown = new ArrayList<>();
        // Records every text the button shows, to check the progress order.
        activity.views.installAppText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });

        activity.views.installAppLayout.performClick();
        // Disabled as soon as the worker starts, so a second click cannot start a parallel copy.
        assertFalse(activity.views.installAppLayout.isEnabled());
        ShadowActivity.IntentForResult installer = awaitInstaller(activity);

        File storage = Environment.getExternalStorageDirectory();
        File data = new File(storage, "Android/data/" + TARGET);
        assertArrayEquals(asset("external_data/config.txt"), Files.readAllBytes(new File(data, "config.txt").toPath()));
        assertArrayEquals(asset("external_data/saves/slot1.dat"), Files.readAllBytes(new File(data, "saves/slot1.dat").toPath()));
        // An empty listed file is still created, with length 0.
        assertEquals(0, new File(data, "empty.log").length());
        String obb = "main.12." + TARGET + ".obb";
        assertArrayEquals(asset("obb/" + obb), Files.readAllBytes(new File(storage, "Android/obb/" + TARGET + "/" + obb).toPath()));
        // The data list (20057 bytes in 8192-byte chunks), then the OBB list, then the APK.
        assertEquals(Arrays.asList("Install 0%", "Install 41%", "Install 81%", "Install 100%",
                "Install 0%", "Install 91%", "Install 100%", "Install 100%"), shown);
        // The copy in the temp folder must match the plain APK when no mod was chosen.
        assertArrayEquals(asset("install.apk"), copiedApk(activity));

        // 2 is the installer's request code, which onActivityResult uses for cleanup.
        assertEquals(2, installer.requestCode);
        assertEquals("android.intent.action.INSTALL_PACKAGE", installer.intent.getAction());
        Uri uri = installer.intent.getData();
        assertEquals("content", uri.getScheme());
        // The URI goes through this app's FileProvider, whose authority is the package name plus
        // ".fileprovider".
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        // Without the read grant the installer could not open the content URI.
        assertTrue((installer.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Asks the installer to report its outcome, which reaches onActivityResult.
        assertTrue(installer.intent.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));
    }

    @Test
    public void installerResultCleansUpThenLaunchesOrAllowsAnotherTry() throws Exception {
        allowEverything();
        MainActivity activity = start(null);
        activity.views.installAppLayout.performClick();
        awaitInstaller(activity);

        // A cancel deletes the temp folder, keeps the activity open and re-enables the button for
        // another try.
        activity.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertFalse(activity.getTempFolder().exists());
        assertFalse(activity.isFinishing());
        assertTrue(activity.views.installAppLayout.isEnabled());
        activity.views.installAppLayout.performClick();
        awaitInstaller(activity);
        assertTrue(activity.getTempFolder().exists());

        // Registers a launcher activity for the target so the package manager can resolve a launch
        // intent for it after a successful install.
        ComponentName targetMain = new ComponentName(TARGET, TARGET + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(targetMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(targetMain, launcher);
        // Success cleans up, starts the target and finishes this activity.
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        assertFalse(activity.getTempFolder().exists());
        assertEquals(targetMain, shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void relaunchWithModChoiceInstallsTheModAtOnce() throws Exception {
        allowEverything();
        // The relaunch extras skip the choice dialog and start the chosen build's install at once.
        Intent relaunch = new Intent(app, MainActivity.class)
                .putExtra("install_app", true)
                .putExtra("selected_mod", true);
        MainActivity activity = start(relaunch);
        awaitInstaller(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With the mod chosen, install_mod.apk is copied instead of install.apk.
        assertArrayEquals(asset("install_mod.apk"), copiedApk(activity));
    }

    @Test
    public void unknownSourcesAllowedBelowApi31InstallsAgain() {
        allowEverything();
        MainActivity activity = start(null);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field, so it is restored in finally to keep it from leaking into
        // later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        try {
            // Coming back from the unknown-sources page with RESULT_OK below API 31 starts the
            // install again.
            activity.onActivityResult(3, Activity.RESULT_OK, null);
            assertEquals(2, awaitInstaller(activity).requestCode);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    // Dialogs

    @Test
    public void tooLittleSpaceShowsAFixedDialogAndCopiesNothing() {
        allowEverything();
        // Without external storage the free space counts as 0.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        MainActivity activity = start(null);
        assertFalse(activity.views.remainingCapacityCheckbox.isChecked());

        activity.views.installAppLayout.performClick();
        assertDialog(R.string.need_space_on_device_title, R.string.need_space_on_device_message);
        assertFalse(shadowOf(dialog()).isCancelable());
        assertEquals(app.getString(R.string.need_space_on_device_positive_button),
                dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // A refused space check leaves the button enabled and creates no temp folder.
        assertTrue(activity.views.installAppLayout.isEnabled());
        assertFalse(activity.getTempFolder().exists());
    }

    @Test
    public void unknownSourcesDialogOpensItsSetting() {
        // Storage is granted but install rights are not, so the unknown-sources check is the first
        // to fail.
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity activity = start(null);
        activity.views.installAppLayout.performClick();
        assertDialog(R.string.manage_package_installation_title, R.string.manage_package_installation_message);
        // The negative button only closes the dialog and starts no settings page.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.views.installAppLayout.performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
    }

    /** Answers the pending permission request as the system does. */
    private static void answer(MainActivity activity, int result, boolean askableAgain) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, askableAgain);
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result});
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, 1), ClassParameter.from(Intent.class, data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storagePermissionIsAskedForAndItsAnswersHandled() {
        MainActivity activity = start(null);

        // Denied but askable again: the dialog asks once more.
        activity.views.installAppLayout.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);
        answer(activity, PackageManager.PERMISSION_DENIED, true);
        assertDialog(R.string.permission_disabled_title, R.string.permission_not_granted_message);
        click(DialogInterface.BUTTON_POSITIVE);
        // A new request object proves the positive button asked again.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());

        // Granted: the status follows and the pending install goes on to its next check.
        shadowOf(app).grantPermissions(STORAGE);
        answer(activity, PackageManager.PERMISSION_GRANTED, false);
        assertEquals("Storage permission granted", activity.views.sdPermissionsStatus.getText().toString());
        // Once storage is granted, the pending install moves on to the unknown-sources check.
        assertDialog(R.string.manage_package_installation_title, R.string.manage_package_installation_message);

        // Taken back, then denied for good from the checkbox: the settings page is offered and the
        // install is dropped.
        shadowOf(app).denyPermissions(STORAGE);
        // onResume reads the revoked permission, so the checkbox clears before it is touched.
        activity.onResume();
        request = shadowOf(activity).getLastRequestedPermission();
        // An ACTION_DOWN alone is enough for the checkbox to request the permission.
        activity.views.sdCardPermissionsCheckbox.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(activity.views.sdCardPermissionsCheckbox.isChecked());
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        answer(activity, PackageManager.PERMISSION_DENIED, false);
        assertDialog(R.string.permission_disabled_title, R.string.permission_disabled_message);
        // pendingAction 0 means nothing is waiting to resume after the settings page.
        assertEquals(0, activity.pendingAction);
        click(DialogInterface.BUTTON_POSITIVE);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
    }

    @Test
    public void websiteImageOpensTheWebsite() {
        MainActivity activity = start(null);
        activity.views.websiteImage.performClick();
        // The website opens through a plain view intent carrying the website_url resource.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.getString(R.string.website_url), view.getDataString());
    }
}
