/*
 * Handles the answer to the login call for loginActivity. A failed call is logged and shown as a
 * short toast. A body that is a map whose "info" map has "status" equal to "S" starts
 * CustomMainActivity and finishes the login screen; any other body shows the activity's error
 * text.
 */
package app.scanner;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.eldazo.scanner.controller.CustomMainActivity;
import com.eldazo.scanner.controller.loginActivity;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** 로그인 응답: status "S"면 메인 화면으로, 아니면 오류 문구 표시 */
public final class LoginCallback implements Callback<Object> {

    public final loginActivity activity;

    public LoginCallback(loginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<Object> call, Throwable t) {
        Log.e("loginActivity", "login failed : " + t.getLocalizedMessage());
        Toast.makeText(activity, "login failed. check network.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call<Object> call, Response<Object> res) {
        Object body = res.body();
        // The body is an untyped Object, so each level is checked with instanceof. A non-success
        // HTTP response has a null body here and falls through to the error text.
        Object info = body instanceof Map ? ((Map) body).get("info") : null;
        if (info instanceof Map && "S".equals(((Map) info).get("status"))) {
            activity.startActivity(new Intent(activity, CustomMainActivity.class));
            // Finishing the login screen keeps Back on the main screen from returning to it.
            activity.finish();
        } else {
            activity.errorText.setVisibility(View.VISIBLE);
        }
    }
}
