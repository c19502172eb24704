/*
 * Installs a target app from an APK bundled in this app's assets, and shows whether the device is
 * ready for it. onCreate binds the layout views, wires the listeners and calls refreshStatus.
 * refreshStatus picks install or update mode from version codes, and fills in the storage
 * permission and free space indicators. startInstall runs a chain of gates: storage permission,
 * then free space, then the right to install packages. Only then does it start InstallRunnable on
 * a worker thread, with a progress callback that posts to the UI thread. copyInstallApk copies the
 * chosen APK into a temp folder and hands it to the system installer, whose result
 * onActivityResult handles. The static flags selectedMod and assetChecked hold state shared across
 * these steps, and the constructor resets them.
 */
package com.lanredex.container;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import com.androeed.installer_com.jutsugames.operator112.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.io.FileTreeWalk;
import kotlin.io.FileWalkDirection;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import unnamed.WebsiteClickListener;
import unnamed.InstallRunnable;
import unnamed.InstallClickListener;
import unnamed.UiProgressRunnable;
import unnamed.SettingsOpener;
import unnamed.ApkEntry;
import unnamed.ActivityMainBinding;
import unnamed.FileProviderCompat;
import unnamed.DialogBuilder;

public final class MainActivity extends Activity {
    /**
     * Install mode chosen by refreshStatus: 0 shows the install label and 1 the update label.
     * startInstall turns it into a progress title and throws on any other value.
     */
    public int mode;
    /**
     * Set to 1 when startInstall begins, so that a storage permission grant arriving in
     * onRequestPermissionsResult resumes the install. It is reset to 0 when the user refuses and
     * no rationale is shown.
     */
    public int pendingAction;
    /**
     * Assigned once in onCreate, before refreshStatus or any listener can run. Every later method
     * reads views through it.
     */
    public ActivityMainBinding views;

    /**
     * Static, so it outlives one activity instance within the process. copyInstallApk reads it to
     * choose install_mod.apk over install.apk. It is set by the mod dialog's positive button, or
     * from the selected_mod intent extra in onCreate.
     */
    public static boolean selectedMod = false;
    /**
     * Makes showModDialog check the assets and show the dialog at most once per activity instance,
     * because the constructor clears it again.
     */
    public static boolean assetChecked = false;

    /**
     * The flags are static, so each new instance resets them here. The API 31 restart path in
     * onActivityResult passes selectedMod through an intent extra so it survives this reset.
     */
    public MainActivity() {
        selectedMod = false;
        assetChecked = false;
    }

    /**
     * Matches by substring, not equality. For example, an entry "old_install_mod.apk" also matches
     * "install_mod.apk". An empty array gives false, and a null array throws when the loop starts.
     */
    public static boolean ExistsInArray(String[] array, String name) 
	{
        for (String a : array) 
        {
            if (a.contains(name)) return true;
        }
        return false;
    }

    /**
     * Offers the choice between the modded and the original APK, only when install_mod.apk sits in
     * the asset root. Without that asset no dialog appears and selectedMod stays false.
     */
    private void showModDialog()
    {
        if(!assetChecked)
        {
            assetChecked = true;

            AssetManager _assetManager = getAssets();
            // Check if We have the mod, otherwise don't fucking use this stuff
            {
                // AssetManager.list can throw IOException. The catch below only prints it, so on
                // failure no dialog is shown and the original APK stays selected.
                try {
                    // Check if the mod APK exists ;;
                    if(ExistsInArray(_assetManager.list(""), "install_mod.apk")) {
                        // The dialog is not cancelable, so it closes only through one of its two
                        // buttons.
                        new AlertDialog.Builder(this)
                                .setMessage(getString(R.string.choose_message))
                                .setCancelable(false)
                                .setPositiveButton(R.string.choose_button_mod, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        // Only this button sets the flag. The negative button just
                                        // dismisses, leaving selectedMod false.
                                        selectedMod = true;
                                    }
                                })
                                .setNegativeButton(R.string.choose_button_original, new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * No permission is needed unless the assets declare external data or OBB files. The two asset
     * checks come first, so the runtime permission is consulted only when one of those info files
     * exists.
     */
    public final boolean hasStoragePermission() {
        return (!hasExternalDataInfo() && !hasObbInfo())
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
    }

    public final void startInstall() {
        // Recorded before any gate so that a permission request raised further down can resume
        // this same install once it is granted.
        pendingAction = 1;
        final String title;
        switch (mode) {
            case 0:
                title = getString(R.string.install_app);
                break;
            case 1:
                title = getString(R.string.update_app);
                break;
            default:
                throw new IllegalArgumentException("Unknown mode: " + mode);
        }
        // Invoked from the worker thread with a percentage boxed as a Number. It posts each value
        // to the UI thread together with the title captured above, and returns Unit to satisfy the
        // Function1 contract.
        Function1 progress = new Function1() {
            @Override
            public Object invoke(Object value) {
                final int percent = ((Number)value).intValue();
                runOnUiThread(new UiProgressRunnable(MainActivity.this, title, percent));
                return Unit.INSTANCE;
            }
        };
        if (hasStoragePermission()) {
            // refreshStatus checks this box only when the target size fits in the usable space, so
            // it serves here as the space test.
            if (views.remainingCapacityCheckbox.isChecked()) {
                int sdkVersion = Build.VERSION.SDK_INT;
                // Before API 26 there is no per-app permission to install packages, so the install
                // proceeds. From API 26 canRequestPackageInstalls reports whether this app may
                // launch the installer.
                boolean canInstall =
                    sdkVersion < 26 || getPackageManager().canRequestPackageInstalls();
                if (canInstall) {
                    // Disabled so a second tap cannot start another copy. onActivityResult
                    // re-enables it when the installer returns.
                    views.installAppLayout.setEnabled(false);
                    Runnable task = new InstallRunnable(this, progress);
                    // A new single-thread executor per install, so the copy never blocks the main
                    // thread. It is shut down at once, so its thread ends with the copy.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(task);
                    executor.shutdown();
                } else {
                    // Shown when this app may not install packages. The positive button runs
                    // SettingsOpener with this activity, and the negative button only closes the
                    // dialog.
                    DialogBuilder builder = new DialogBuilder(this, null, 2);
                    DialogBuilder.setTitle(builder, R.string.manage_package_installation_title, null, 2);
                    DialogBuilder.setMessage(builder, R.string.manage_package_installation_message, null, null, 6);
                    DialogBuilder
                            .setNegativeButton(
                                builder,
                                R.string.manage_package_installation_negative_button,
                                null,
                                null,
                                6 );
                    SettingsOpener onOpenSettings = new SettingsOpener(this);
					DialogBuilder.setPositiveButton( builder,
                        R.string.manage_package_installation_positive_button,
                        null,
                        onOpenSettings,
                        2);
                    builder.cancelable(false);
                    builder.show();
                }
            } else {
                // Shown when the target does not fit in free space. It only informs the user and
                // has no action attached.
                DialogBuilder builder = new DialogBuilder(this, null, 2);
                DialogBuilder.setTitle(builder, R.string.need_space_on_device_title, null, 2);
                DialogBuilder.setMessage(builder, R.string.need_space_on_device_message, null, null, 6);
                DialogBuilder
                        .setPositiveButton(
                            builder,
                            R.string.need_space_on_device_positive_button,
                            null,
                            null,
                            6 );
                builder.cancelable(false);
                builder.show();
            }
        } else {
            // The install is not lost: pendingAction is already 1, so a grant in
            // onRequestPermissionsResult calls startInstall again.
            requestStoragePermission();
        }
    }

    /**
     * Runtime permission requests exist only from API 23, so older versions just log. Request code
     * 1 is the one onRequestPermissionsResult reacts to.
     */
    public final void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
        } else {
            Log.e("Container", "calling `requestPermissions` from lower api");
        }
    }

    /**
     * Recomputes everything shown on screen. It is called from onCreate, onResume and the
     * permission result, so the screen stays current after the user visits settings or frees
     * space.
     */
    public final void refreshStatus() {
        final String packageName = getString(R.string.target_app_package_name);

        try {
            PackageManager packageManager = getPackageManager();
            // Throws NameNotFoundException when the target is not installed, which leads to
            // install mode below.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

            String codeStr = getString(R.string.target_app_version_code);
            // A non-numeric version code resource makes parseInt throw, and nothing here catches
            // NumberFormatException.
            int code = Integer.parseInt(codeStr);

            // Example: a resource code of 50 with installed code 40 gives update mode 1. An
            // installed code of 50 or higher gives install mode 0.
            if (code <= packageInfo.versionCode) {
                views.installAppText.setText(getString(R.string.install_app));
                mode = 0;
            } else {
                views.installAppText.setText(getString(R.string.update_app));
                mode = 1;
            }
        } catch (PackageManager.NameNotFoundException e) {
            views.installAppText.setText(getString(R.string.install_app));
            mode = 0;
        }
        if (hasStoragePermission()) {
            views.sdCardPermissionsCheckbox.setChecked(true);
            views.sdPermissionsStatus.setText(getString(R.string.permission_granted));
        } else {
            views.sdCardPermissionsCheckbox.setChecked(false);
            views.sdPermissionsStatus.setText(getString(R.string.permission_not_granted));
        }

		// Info for target app
        String sizeStr = getString(R.string.target_size);

        // The target size resource is in bytes. Parsing it throws if it is not a whole number.
        long size = Long.parseLong(sizeStr);
        File externalFilesDir = getExternalFilesDir(null);
        // If the external files directory is unavailable, free space counts as 0, so the space
        // checkbox stays unchecked for any nonzero size.
        long remaining = externalFilesDir == null ? 0L : externalFilesDir.getUsableSpace();

        String name = getString(R.string.target_app_version_name);
        // Size in binary megabytes. For example, 52428800 bytes divided by 1048576 gives 50.0.
        Object[] args = new Object[] { name, (double) size / (1024 * 1024) };
		
        views.targetAppAdditionalInfo.setText(getString(R.string.target_app_additional_info, args));

        TextView remainingCapacity = views.remainingCapacity;
        String sg = remaining < 0 ? "-" : "";
        // Math.abs(Long.MIN_VALUE) would overflow back to a negative value, so that one case is
        // mapped to Long.MAX_VALUE.
        long r = remaining == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(remaining);
        String str;
        if (r < 1000) {
            str = remaining + " B";
        } else if (r < 999_950) {
            str = String.format("%s%.1f kB", sg, r / 1e3);
        } else if ((r /= 1000) < 999_950) {
            str = String.format("%s%.1f MB", sg, r / 1e3);
        } else if ((r /= 1000) < 999_950) {
            str = String.format("%s%.1f GB", sg, r / 1e3);
        } else if ((r /= 1000) < 999_950) {
            str = String.format("%s%.1f TB", sg, r / 1e3);
        } else if ((r /= 1000) < 999_950) {
            str = String.format("%s%.1f PB", sg, r / 1e3);
        } else {
            // By this branch r has been divided four times, once per failed test above, so it
            // holds units of 1e12 bytes. Dividing by 1e6 gives exabytes.
            str = String.format("%s%.1f EB", sg, r / 1e6);
        }
        remainingCapacity.setText(str);
        // startInstall reads this box as the free-space test, so it must be refreshed whenever
        // free space or the target size may change.
        views.remainingCapacityCheckbox.setChecked(size <= remaining);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // The same folder copyInstallApk writes its temp APK into, so each installer round
                // trip leaves no copy behind.
                File temp = getTempFolder();
                if (temp.exists()) {
                    // delete the temp folder bottom-up: contents first, then the folder itself
                    Iterator<File> walk = new FileTreeWalk(temp, FileWalkDirection.BOTTOM_UP).iterator();
                    while (walk.hasNext()) {
                        // A bottom-up walk visits children before their directory, so each
                        // directory is already empty when deleted. Failed deletes are ignored.
                        walk.next().delete();
                    }
                }
                // Usable again for another try; startInstall disabled it for the copy.
                views.installAppLayout.setEnabled(true);

                // On RESULT_OK the installed app is launched and this
                // activity closes. Otherwise it stays open for another try.
                if (resultCode == RESULT_OK) {
                    PackageManager pm = getPackageManager();
                    String packageName = getString(R.string.target_app_package_name);
                    // Null when the target has no launcher activity. The activity still finishes
                    // in that case.
                    Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        try {
                            startActivity(launchIntent);
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }

                    finish();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    // From API 31 the activity is relaunched in a fresh task with install_app
                    // true, and the process exits. The new onCreate reads the extras and clicks
                    // install straight away. selectedMod goes along as an extra because the static
                    // flags are reset.
                    if (Build.VERSION.SDK_INT >= 31) {
                        Context context = getApplicationContext();
						Intent i = new Intent(context, MainActivity.class);
						i.putExtra("install_app", true);
                        i.putExtra("selected_mod", selectedMod);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(i);
						System.exit(0);
                        // System.exit does not return, so this throw only ends the branch for the
                        // compiler.
                        throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
                    } else {
                        // Below API 31 the install continues in place, starting again from the
                        // permission gate.
                        startInstall();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        View rootView = inflater.inflate(R.layout.activity_main, null, false);

        int id = R.id.app_icon;
        CircleImageView appIcon = (CircleImageView) rootView.findViewById(R.id.app_icon);
        if (appIcon != null) {
            id = R.id.divider;
            View divider = (View) rootView.findViewById(R.id.divider);
            if (divider != null) {
                id = R.id.help_text_web;
                WebView helpTextWeb = (WebView) rootView.findViewById(R.id.help_text_web);
                if (helpTextWeb != null) {
                    id = R.id.install_app_layout;
                    LinearLayout installAppLayout = (LinearLayout) rootView.findViewById(R.id.install_app_layout);
                    if (installAppLayout != null) {
                        id = R.id.install_app_text;
                        TextView installAppText = (TextView) rootView.findViewById(R.id.install_app_text);
                        if (installAppText != null) {
                            id = R.id.middle_guideline;
                            Guideline middleGuideline =
                                (Guideline) rootView.findViewById(R.id.middle_guideline);
                            if (middleGuideline != null) {
                                id = R.id.remaining_capacity;
                                TextView remainingCapacity =
                                    (TextView) rootView.findViewById(R.id.remaining_capacity);
                                if (remainingCapacity != null) {
                                    id = R.id.remaining_capacity_checkbox;
                                    CheckBox remainingCapacityCheckbox =
                                        (CheckBox) rootView.findViewById(R.id.remaining_capacity_checkbox);
                                    if (remainingCapacityCheckbox != null) {
                                        // The inflated root must be a ConstraintLayout. It is
                                        // passed to the binding twice, as root and as the view in
                                        // its own slot.
                                        ConstraintLayout root = (ConstraintLayout) rootView;
                                        id = R.id.sd_card_permissions_checkbox;
                                        CheckBox sdCardPermissionsCheckbox =
                                            (CheckBox) rootView.findViewById(R.id.sd_card_permissions_checkbox);
                                        if (sdCardPermissionsCheckbox != null) {
                                            id = R.id.sd_permissions_status;
                                            TextView sdPermissionsStatus =
                                                (TextView) rootView.findViewById(R.id.sd_permissions_status);
                                            if (sdPermissionsStatus != null) {
                                                id = R.id.target_app_additional_info;
                                                TextView targetAppAdditionalInfo =
                                                    (TextView) rootView.findViewById(R.id.target_app_additional_info);
                                                if (targetAppAdditionalInfo != null) {
                                                    id = R.id.target_app_name;
                                                    TextView targetAppName =
                                                        (TextView) rootView.findViewById(R.id.target_app_name);
                                                    if (targetAppName != null) {
                                                        id = R.id.top_bar;
                                                        View topBar = (View) rootView.findViewById(R.id.top_bar);
                                                        if (topBar != null) {
                                                            id = R.id.top_bar_bottom;
                                                            View topBarBottom =
                                                                (View) rootView.findViewById(R.id.top_bar_bottom);
                                                            if (topBarBottom != null) {
                                                                id = R.id.top_bar_guideline;
                                                                Guideline topBarGuideline =
                                                                    (Guideline) rootView.findViewById(R.id.top_bar_guideline);
                                                                if (topBarGuideline != null) {
                                                                    id = R.id.website_image;
                                                                    ImageView websiteImage =
                                                                        (ImageView) rootView.findViewById(R.id.website_image);
                                                                    if (websiteImage != null) {
                                                                        ActivityMainBinding views = new ActivityMainBinding(root,
																		appIcon,
																		divider,
																		helpTextWeb,
																		installAppLayout,
																		installAppText,
																		middleGuideline,
																		remainingCapacity,
																		remainingCapacityCheckbox,
																		root,
																		sdCardPermissionsCheckbox,
																		sdPermissionsStatus,
																		targetAppAdditionalInfo,
																		targetAppName,
																		topBar,
																		topBarBottom,
																		topBarGuideline,
																		websiteImage);

                                                                        this.views = views;
                                                                        // views is assigned first because setContentView and
                                                                        // everything after it, including refreshStatus, read
                                                                        // views.
                                                                        this.setContentView(root);
                                                                        if (Build.VERSION.SDK_INT >= 26) {
                                                                            View view1 = this.getWindow().getDecorView();
                                                                            // The platform honours the light navigation bar
                                                                            // flag from API 26. It is
                                                                            // OR-ed in so existing flags stay.
                                                                            view1.setSystemUiVisibility(
                                                                                view1.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                                                                        }

                                                                        this.views.targetAppName.setText(this.getString(R.string.target_app_name));
                                                                        this.views.installAppLayout
                                                                            .setOnClickListener(new InstallClickListener(this));
                                                                        this.views.websiteImage.setOnClickListener(new WebsiteClickListener(this));
                                                                        CircleImageView appIconView = this.views.appIcon;

                                                                        try {
                                                                            // A missing icon asset is ignored and the default
                                                                            // image stays. Any other IOException is rethrown
                                                                            // unchecked through sneakyThrow.
                                                                            InputStream iconStream = this.getAssets().open("images/target_app_icon.png");
                                                                            Drawable iconDrawable = Drawable.createFromStream(iconStream, null);
                                                                            iconStream.close();
                                                                            appIconView.setImageDrawable(iconDrawable);
                                                                        } catch (FileNotFoundException ignored) {
                                                                        } catch (IOException e) {
                                                                            throw sneakyThrow(e);
                                                                        }

                                                                        ImageView websiteImageView = this.views.websiteImage;

                                                                        try {
                                                                            InputStream websiteStream = this.getAssets().open("images/website_icon.png");
                                                                            Drawable websiteDrawable = Drawable.createFromStream(websiteStream, null);
                                                                            websiteStream.close();
                                                                            websiteImageView.setImageDrawable(websiteDrawable);
                                                                        } catch (FileNotFoundException ignored) {
                                                                        } catch (IOException e) {
                                                                            throw sneakyThrow(e);
                                                                        }

                                                                        CheckBox permissionsCheckbox = this.views.sdCardPermissionsCheckbox;
                                                                        // The checkbox only shows the permission state. A
                                                                        // tap requests the permission when it is missing,
                                                                        // and DownTouchListener consumes the touch, so the
                                                                        // box is never toggled by hand.
                                                                        MainActivity.DownTouchListener touchListener = new MainActivity.DownTouchListener(new Function0() {
                                                                            public Object invoke() {
																				if (!MainActivity.this.hasStoragePermission()) {
																					MainActivity.this.requestStoragePermission();
																				}
                                                                                return Unit.INSTANCE;
                                                                            }
                                                                        });
                                                                        permissionsCheckbox.setOnTouchListener(touchListener);
                                                                        // The help text string resource is rendered as HTML
                                                                        // in the WebView.
                                                                        this.views.helpTextWeb.loadData(this.getString(R.string.help_text), "text/html", "utf-8");
                                                                        // Runs before the possible performClick below, so
                                                                        // mode and the space checkbox are set when
                                                                        // startInstall reads them.
                                                                        this.refreshStatus();

                                                                        Intent intent = getIntent();
                                                                        // A missing extra gives false, so a normal launch
                                                                        // always starts with the original APK selected.
                                                                        selectedMod = intent.getBooleanExtra("selected_mod", false);
                                                                        boolean instantly = intent.getBooleanExtra("install_app", false);
                                                                        // The extra is set by the API 31 restart in
                                                                        // onActivityResult, which resumes the install at
                                                                        // once. Otherwise the user is offered the mod
                                                                        // choice.
                                                                        if(instantly)
                                                                            this.views.installAppLayout.performClick();
                                                                        else
                                                                            showModDialog();

                                                                        return;
                                                                    }

                                                                    id = R.id.website_image;
                                                                } else {
                                                                    id = R.id.top_bar_guideline;
                                                                }
                                                            } else {
                                                                id = R.id.top_bar_bottom;
                                                            }
                                                        } else {
                                                            id = R.id.top_bar;
                                                        }
                                                    } else {
                                                        id = R.id.target_app_name;
                                                    }
                                                } else {
                                                    id = R.id.target_app_additional_info;
                                                }
                                            } else {
                                                id = R.id.sd_permissions_status;
                                            }
                                        } else {
                                            id = R.id.sd_card_permissions_checkbox;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when some required view was not found. id then names that view.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            refreshStatus();
            if (! hasStoragePermission()) {
                // shouldShowRequestPermissionRationale returns false before API 23, and also when
                // the user has blocked further prompts. That case takes the second dialog.
                if (
                        Build.VERSION.SDK_INT >= 23
                        ? shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        : false
                ) {
                    // Rationale case: the positive button runs MainActivityDialogAction 0.
                    // pendingAction is kept, so a later grant can still resume the install.
                    DialogBuilder builder = new DialogBuilder(this, null, 2);
                    DialogBuilder.setTitle(builder, R.string.permission_disabled_title, null, 2);
                    DialogBuilder.setMessage(builder, R.string.permission_not_granted_message, null, null, 6);
                    DialogBuilder
                        .setNegativeButton(
                            builder,
                            R.string.permission_disabled_negative_button,
                            null,
                            null,
                            6 );
                    DialogBuilder
                        .setPositiveButton(
                            builder,
                            R.string.permission_disabled_positive_button,
                            null,
                            new MainActivityDialogAction(0, this),
                            2 );
                    builder.show();
                } else {
                    // No-rationale case: the positive button runs MainActivityDialogAction 1. The
                    // pending install is then dropped, so a later grant does not start it.
                    DialogBuilder builder = new DialogBuilder(this, null, 2);
                    DialogBuilder.setTitle(builder, R.string.permission_disabled_title, null, 2);
                    DialogBuilder.setMessage(builder, R.string.permission_disabled_message, null, null, 6);
                    DialogBuilder
                        .setNegativeButton(
                            builder,
                            R.string.permission_disabled_negative_button,
                            null,
                            null,
                            6 );
                    DialogBuilder
                        .setPositiveButton(
                            builder,
                            R.string.permission_disabled_positive_button,
                            null,
                            new MainActivityDialogAction(1, this),
                            2 );
                    builder.show();
                    pendingAction = 0;
                }
            } else if (pendingAction == 1) {
                startInstall();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes after the user returns, for example from the settings screen or after freeing
        // space, so the checkboxes reflect the current state.
        refreshStatus();
    }

    /**
     * Copies the selected APK asset into a fresh temp file and reports whole-percent progress. It
     * then starts the system installer for result with request code 2. Checked exceptions escape
     * unchanged through sneakyThrow.
     */
    public final void copyInstallApk(final Function1<? super Integer, Unit> progress) 
	{
        try {
            File tmp = getTempFolder();
            tmp.mkdirs();
			
            // createTempFile gives a unique name on each call. onActivityResult later deletes the
            // whole folder.
            File file = File.createTempFile("app", ".apk", tmp);

            AssetManager assetManager = getAssets();
			String fileName = !selectedMod ? "install.apk" : "install_mod.apk";
            // openFd works only for assets stored uncompressed. For a compressed asset it throws,
            // and the failure propagates.
            final AssetFileDescriptor inputFd = assetManager.openFd( fileName );
			final long fileTotalSize;
			long totalCopiedBytes = 0;
            {
                Throwable exceptionHolder = null;
                try {
                    fileTotalSize = inputFd.getLength();
                } catch (Throwable thr) {
                    exceptionHolder = thr;
                    throw thr;
                } finally {
                    // Closes the descriptor. If a primary failure exists, a close failure is
                    // attached to it as suppressed rather than replacing it.
                    CloseableKt.closeFinally(inputFd, exceptionHolder);
                }
            }

            // Opened again as a stream, because the descriptor above was used only to learn the
            // length.
            InputStream input = getAssets().open(fileName);
            Throwable inputError = null;
            try {
                OutputStream output = new FileOutputStream(file);
                Throwable outputError = null;
                try {
                    byte[] buffer = new byte[8192];
                    int read = input.read(buffer);
                    // Starts at 0, so a 0 percent value is never reported. The first callback
                    // comes at 1 percent or more.
                    int lastPercent = 0;
                    // read returns -1 at end of stream, which ends the loop.
                    for (; read > 0; read = input.read(buffer)) {
                        totalCopiedBytes += read;
                        output.write(buffer, 0, read);
                        // Example: 4096 of 8192 bytes gives 50. The callback fires only when the
                        // whole percent changes.
                        int percent = (int) (100 * totalCopiedBytes / fileTotalSize);
                        if (percent != lastPercent) {
                            progress.invoke(percent);
                            lastPercent = percent;
                        }
                    }
                } catch (Throwable thr) {
                    outputError = thr;
                    throw thr;
                } finally {
                    CloseableKt.closeFinally(output, outputError);
                }
            } catch (Throwable thr) {
                inputError = thr;
                throw thr;
            } finally {
                CloseableKt.closeFinally(input, inputError);
            }

            // RETURN_RESULT asks the installer to report its outcome, which arrives in
            // onActivityResult under request code 2.
            Intent aIntent = new Intent("android.intent.action.INSTALL_PACKAGE");
            Uri data;
            if (Build.VERSION.SDK_INT >= 24) {
                data = FileProviderCompat.getProvider(this, getPackageName() + ".fileprovider").toUri(file);
            } else {
                data = Uri.fromFile(file);
            }
            aIntent.setData(data);
            // Lets the installer read the content URI.
            aIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            aIntent.putExtra("android.intent.extra.RETURN_RESULT", true);
            int REQUEST_CODE = 2;
            // onActivityResult then deletes the temp folder, re-enables the install button and, on
            // success, launches the target.
            startActivityForResult(aIntent, REQUEST_CODE);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Reads a JSON list of {name, size} entries from infoAssetsFile. It then copies each asset
     * folder/name to targetDir/name in chunks of at most 8192 bytes, reporting the percentage of
     * the summed sizes. The whole list is parsed before any file is written.
     */
    public final void extractAssetFolder(final String folder, final String infoAssetsFile, final File targetDir, final Function1<? super Integer, Unit> progress) {
        try {
            List<ApkEntry> files;
            InputStream inputStream = getAssets().open(infoAssetsFile);

            Throwable parseError = null;

            try {
                files = new ArrayList<>();
                Charset charset = Charsets.UTF_8;
                InputStreamReader isr = new InputStreamReader(inputStream, charset);
                JsonReader reader = new JsonReader(isr);
                // the info file is a JSON array of {"name": ..., "size": ...} objects
                reader.beginArray();

                while(reader.hasNext()) {

                    // An entry without a name key keeps the empty name, and one without a size key
                    // copies 0 bytes.
                    String n = "";

                    long size = 0L;
                    reader.beginObject();

                    while(reader.hasNext()) {
                        String key = reader.nextName();
                        if (Intrinsics.areEqual(key, "name")) {
                            n = reader.nextString();
                        } else if (Intrinsics.areEqual(key, "size")) {
                            size = reader.nextLong();
                        }
                    }
                    // Entries are kept in file order, and the copy below follows that order.
                    ApkEntry next = new ApkEntry(n, size);
					files.add(next);
                    reader.endObject();
                }

                reader.endArray();
            } catch (Throwable thr) {
                parseError = thr;
                throw thr;
            } finally {
                CloseableKt.closeFinally(inputStream, parseError);
            }

            long sum = 0L;
            for (ApkEntry entry : files) {
                sum += entry.size;
            }

            // Starts at -1 so that the initial 0 percent passes the check below and is reported
            // before any bytes are copied.
            long lastPercent = -1L;
            long copied = 0L;
            long startPercent = 100L * copied / sum;
            if (startPercent > -1L) {
                progress.invoke((int) startPercent);
                lastPercent = startPercent;
            }

            byte[] buf = new byte[8192];
            long chunkSize = 8192;
            // One stream is shared across entries and opened lazily. Because each entry copies
            // exactly its declared size, the previous entry's stream sits at its end when the next
            // entry starts, and the -1 read below reopens it.
            InputStream input = null;

            try {
                for (ApkEntry entry : files) {
                    String name = entry.name;
                    // Names may contain subfolders, so the parent directories are created first.
                    File outFile = new File(targetDir, name);
                    File parent = outFile.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }

                    FileOutputStream fos = new FileOutputStream(outFile);
                    Throwable writeError = null;

                    try {
                        // Copies exactly the declared size. For example, 20000 bytes goes out as
                        // chunks of 8192, 8192 and 3616.
                        long remaining = entry.size;
                        while (remaining > 0L) {
                            int chunk = remaining > chunkSize ? (int) chunkSize : (int) remaining;
                            if (!(chunk <= chunkSize)) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }

                            int left = chunk;
                            int offset = 0;
                            while (left > 0) {
                                if (input == null) {
                                    input = getAssets().open(folder + "/" + name);
                                }

                                Intrinsics.checkNotNull(input);
                                // read may return fewer bytes than asked, so the loop keeps going
                                // until the chunk is full before it is written.
                                int read = input.read(buf, offset, left);
                                if (read < 0) {
                                    // end of stream: it was the previous entry's; open the current one
                                    input.close();
                                    input = getAssets().open(folder + "/" + name);
                                }
                                if (read > 0) {
                                    offset += read;
                                    left -= read;
                                }
                            }

                            // Written only after the chunk is full, so each write carries exactly
                            // chunk bytes.
                            fos.write(buf, 0, chunk);
                            copied += chunk;
                            // Example: with a total of 100000 bytes, the first 8192 copied give 8.
                            // A callback fires only when the value rises.
                            long cur = 100L * copied / sum;
                            if (cur > lastPercent) {
                                progress.invoke((int) cur);
                                lastPercent = cur;
                            }
                            remaining -= chunk;
                        }
                    } catch (Throwable thr) {
                        writeError = thr;
                        throw thr;
                    } finally {
                        CloseableKt.closeFinally(fos, writeError);
                    }
                }
            } finally {
                // Closes the shared stream on success and on failure alike. An exception from the
                // copy still propagates after this.
                if (input != null) {
                    input.close();
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public final File getTempFolder() {
        File folder;
        if (Build.VERSION.SDK_INT >= 24) {
            File cacheDir = this.getCacheDir();
            folder = new File(cacheDir, "target_app");
        } else {
            File externalCacheDir = this.getExternalCacheDir();
            Intrinsics.checkNotNull(externalCacheDir);
            folder = new File(externalCacheDir, ".temp");
        }

        return folder;
    }

    public final boolean hasExternalDataInfo() {
        try {
            String[] names = this.getAssets().list("json_info");
            // A null listing counts as empty. Unlike ExistsInArray, this is an exact name match
            // inside json_info.
            return ArraysKt.contains(names == null ? new String[0] : names, "external_data.json");
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public final boolean hasObbInfo() {
        try {
            String[] names = this.getAssets().list("json_info");
            // Same check as hasExternalDataInfo, for the OBB info file. hasStoragePermission
            // requires the permission if either file is present.
            return ArraysKt.contains(names == null ? new String[0] : names, "obb.json");
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates unchanged. The
        // declared return type only lets callers write throw sneakyThrow(e), so the compiler sees
        // the branch end.
        throw (T) thrown;
    }

    /**
     * Fires the callback on MotionEvent.ACTION_DOWN and consumes it. The view then gets no
     * events of that gesture, so it never clicks or toggles. Other events pass through.
     */
    public static final class DownTouchListener implements View.OnTouchListener {
        /**
         * Runs on the UI thread for every down event the view receives.
         */
        public final Function0<Unit> onTouchDown;

        public DownTouchListener(Function0<Unit> onTouchDown) {
            this.onTouchDown = onTouchDown;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the down event is consumed. Returning false for other events leaves them to the
            // view's default handling.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.onTouchDown.invoke();
                return true;
            }
            return false;
        }
    }


}
