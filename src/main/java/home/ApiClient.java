package home;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Retrofit for the content servers, at vb.ApiClient.getServer(), reading JSON with Gson. */
public class ApiClient {
    public static Retrofit getClient() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        // Answers come back on the main thread, as the screens expect (Retrofit picks it by
        // itself only on a device's VM).
        return new Retrofit.Builder()
                .baseUrl(vb.ApiClient.getServer() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build();
    }
}
