/*
 * Holds the first screen's views as public final fields that MainActivity, UiProgressRunnable and
 * the tests read directly. The constructor takes every view in a fixed order and keeps only those
 * the code goes on to use. Fields are set once and never replaced, so a view swapped in later
 * would not be seen through this object.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import de.hdodenhof.circleimageview.CircleImageView;

/** The views of activity_main that MainActivity.onCreate looks up, in the order it passes them. */
public final class ActivityMainBinding {
    public final CircleImageView appIcon;
    public final WebView helpTextWeb;
    /**
     * The clickable install area. The tests click it to start an install and expect it disabled
     * while a copy runs and enabled again after a cancel or a refused check.
     */
    public final LinearLayout installAppLayout;
    /**
     * Shows "Install" or "Update" when idle and "title N%" while files are copied. It is written
     * only on the UI thread.
     */
    public final TextView installAppText;
    public final TextView remainingCapacity;
    public final CheckBox remainingCapacityCheckbox;
    /**
     * Mirrors whether the storage permission is held. The tests show that a touch on it asks for
     * the permission again.
     */
    public final CheckBox sdCardPermissionsCheckbox;
    public final TextView sdPermissionsStatus;
    public final TextView targetAppAdditionalInfo;
    public final TextView targetAppName;
    public final ImageView websiteImage;

    /**
     * The root, divider, guidelines and top bar pieces are accepted so the argument order stays
     * intact, but nothing keeps them.
     */
    public ActivityMainBinding(ConstraintLayout rootView, CircleImageView appIcon, View divider,
            WebView helpTextWeb, LinearLayout installAppLayout, TextView installAppText,
            Guideline middleGuideline, TextView remainingCapacity, CheckBox remainingCapacityCheckbox,
            ConstraintLayout rootLayout, CheckBox sdCardPermissionsCheckbox, TextView sdPermissionsStatus,
            TextView targetAppAdditionalInfo, TextView targetAppName, View topBar, View topBarBottom,
            Guideline topBarGuideline, ImageView websiteImage) {
        this.appIcon = appIcon;
        this.helpTextWeb = helpTextWeb;
        this.installAppLayout = installAppLayout;
        this.installAppText = installAppText;
        this.remainingCapacity = remainingCapacity;
        this.remainingCapacityCheckbox = remainingCapacityCheckbox;
        this.sdCardPermissionsCheckbox = sdCardPermissionsCheckbox;
        this.sdPermissionsStatus = sdPermissionsStatus;
        this.targetAppAdditionalInfo = targetAppAdditionalInfo;
        this.targetAppName = targetAppName;
        this.websiteImage = websiteImage;
    }
}
