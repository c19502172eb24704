/*
 * Turns files into content URIs through androidx FileProvider, so the installer can read the
 * copied APK without direct file access. The authority must match a provider declared in the
 * manifest.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/** Content URIs of files under the manifest's FileProvider, for the installer to read. */
public final class FileProviderCompat {
    private final Context context;
    private final String authority;

    private FileProviderCompat(Context context, String authority) {
        this.context = context;
        this.authority = authority;
    }

    /**
     * Makes a new wrapper on every call; nothing is cached here.
     */
    public static FileProviderCompat getProvider(Context context, String authority) {
        return new FileProviderCompat(context, authority);
    }

    public Uri toUri(File file) {
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured roots.
        return FileProvider.getUriForFile(context, authority, file);
    }
}
