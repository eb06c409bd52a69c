package api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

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

    public static ApiClientFactory getClient(String baseUrl) {
        String setting = System.getProperty("api.base.url");
        if (setting != null && !setting.isEmpty()) {
            baseUrl = setting;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new ApiClientFactory(new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build());
    }

    public ApiService createService() {
        return retrofit.create(ApiService.class);
    }
}
