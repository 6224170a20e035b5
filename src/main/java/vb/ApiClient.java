package vb;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpClient;

/**
 * What the screens need to talk to the content servers: the HTTP client, the query parameters the
 * app sends with each request, and whether a network is up.
 */
public class ApiClient {
    private final AsyncHttpClient httpClient;
    private final SharedPreferences preferences;
    /** The favourites and category list kept in the same preferences. */
    public final Store store;

    /** A null client or preferences means the defaults: a new client, the app's own preferences. */
    public ApiClient(Context context, AsyncHttpClient httpClient, SharedPreferences preferences) {
        this.httpClient = httpClient != null ? httpClient : new AsyncHttpClient();
        this.preferences = preferences != null ? preferences : context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        this.store = new Store(this.preferences);
    }

    /**
     * Base of the content servers. The system property "content.server" points the app at other
     * servers, such as the stand-ins of stubs/ on this machine.
     */
    public static String getServer() {
        return System.getProperty("content.server", "https://courses.example");
    }

    public AsyncHttpClient getHttpClient() {
        return httpClient;
    }

    /** The app's parameters for a URL that has a query already: language, package, version code. */
    public String getQueryParameters(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "&language=" + preferences.getString("languageset", "en") + "&packageName=" + context.getPackageName() + "&appVersion=" + versionCode;
    }

    /** The same parameters for a URL without a query. */
    public String getQueryParams(Context context) {
        return "?" + getQueryParameters(context).substring(1);
    }

    /** Whether a network is connected, or, when requireConnected is false, at least connecting. */
    public static boolean isNetworkAvailable(Context context, boolean requireConnected) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && (requireConnected ? info.isConnected() : info.isConnectedOrConnecting());
    }
}
