package action;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.eldazo.exocobio.R;
import com.eldazo.scanner.controller.WebViewActivity;

/** Mode 3: the result screen's website button; mode 4: the benefit result's banner. Both open the web view. */
public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Activity activity;

    public ActionClickListener(int mode, Activity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", activity.getString(mode == 3 ? R.string.url_website : R.string.url_banner));
        activity.startActivity(intent);
    }
}
