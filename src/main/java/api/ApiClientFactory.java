package api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client with Gson, calling back on the main thread. The system property
 * "api.base.url", when set, replaces every base URL (a server on this machine).
 */
public final class ApiClientFactory {
    public final Retrofit retrofit;

    public ApiClientFactory(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    /** one HTTP client (connection pool and threads) and one main-thread executor for every call */
    public static final OkHttpClient HTTP_CLIENT = new OkHttpClient();
    public static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static ApiClientFactory getClient(String baseUrl) {
        String setting = System.getProperty("api.base.url");
        if (setting != null && !setting.isEmpty()) {
            baseUrl = setting;
        }
        return new ApiClientFactory(new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(HTTP_CLIENT)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .build());
    }

    public ApiService createService() {
        return retrofit.create(ApiService.class);
    }
}
