package app.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.zallevex.piggery_manager.app.WalletApplication;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit service of the farm server. The server address comes from the setting
 * "api_base_url" (shared preferences, else the system property of that name) and defaults to the
 * farm server on this machine. Callbacks run on the main thread.
 */
public class ApiClient {
    public static final String BASE_URL_KEY = "api_base_url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8765/";

    private static ApiClient instance;

    private final String baseUrl;
    private final ApiService service;

    private ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(ApiService.class);
    }

    /** The client for the current base URL; a changed setting gives a new client. */
    public static synchronized ApiClient getInstance() {
        String baseUrl = getBaseUrl();
        if (instance == null || !instance.baseUrl.equals(baseUrl)) instance = new ApiClient(baseUrl);
        return instance;
    }

    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_KEY, DEFAULT_BASE_URL);
        Context context = WalletApplication.getAppContext();
        if (context != null) url = PreferenceManager.getDefaultSharedPreferences(context).getString(BASE_URL_KEY, url);
        return url.endsWith("/") ? url : url + "/";
    }

    public ApiService getService() {
        return service;
    }
}
