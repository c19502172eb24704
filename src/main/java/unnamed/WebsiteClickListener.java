/*
 * Opens the configured website in whatever app handles its URL.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.androeed.installer_com.jutsugames.operator112.R;
import com.lanredex.container.MainActivity;

/** The website image: opens the website_url setting. */
public final class WebsiteClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public WebsiteClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The intent names no component, so the system picks a viewer by the URL's scheme.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.website_url))));
    }
}
