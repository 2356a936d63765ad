// Stand-in for saschpe Android Custom Tabs helpers (saschpe.android.customtabs): opens a custom tab where a provider exists, else the fallback.

package saschpe.android.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens the URI in a browser view of the device. */
public class WebViewFallback implements CustomTabsHelper.CustomTabFallback {

    @Override
    public void openUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
