// Stand-in for saschpe Android Custom Tabs helpers (saschpe.android.customtabs): opens a custom tab where a provider exists, else the fallback.

package saschpe.android.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import java.util.List;

public class CustomTabsHelper {
    private static final String EXTRA_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE";

    /** Names a keep-alive service of the app, so the browser keeps the app's process alive. */
    public static void addKeepAliveExtra(Context context, Intent intent) {
        Intent keepAlive = new Intent().setClassName(context.getPackageName(),
                "saschpe.android.customtabs.KeepAliveService");
        intent.putExtra(EXTRA_KEEP_ALIVE, keepAlive);
    }

    /** Launches the URI in the first custom-tabs provider found, else hands it to the fallback. */
    public static void openCustomTab(Context context, CustomTabsIntent customTabsIntent, Uri uri,
                                     CustomTabFallback fallback) {
        Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services.isEmpty()) {
            fallback.openUri(context, uri);
        } else {
            customTabsIntent.intent.setPackage(services.get(0).serviceInfo.packageName);
            customTabsIntent.launchUrl(context, uri);
        }
    }

    public interface CustomTabFallback {
        void openUri(Context context, Uri uri);
    }
}
