/*
 * Handles the version API reply for SplashActivity. The body goes through Gson into a JSONObject
 * and then into maps. Only info.status, info.count and dataset.data are kept, while the other
 * fields are only read. When status is "S", count is positive and data is non-empty, the first
 * data row supplies the QR ids to save, the download URL and two version strings that decide
 * whether the update dialog appears. Every other outcome, including a failed call and any
 * exception, calls routeNextScreen.
 */
package app.scanner;

import app.json.JsonUtils;

import android.util.Log;

import com.google.gson.Gson;
import com.eldazo.scanner.controller.SplashActivity;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.model.DatasetResult;
import app.model.StatusInfo;

import org.json.JSONObject;

/** version API 응답을 해석해 강제 업데이트 여부와 다음 화면 분기 */
public final class SplashLoadCallback implements Callback<Object> {

    public final SplashActivity activity;

    public SplashLoadCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<Object> call, Throwable t) {
        // A failed call does not hold up startup; the app moves on to the next screen.
        Log.e("SplashActivity", String.valueOf(t.getMessage()));
        SplashActivity.routeNextScreen(activity);
    }

    @Override
    public void onResponse(Call<Object> call, Response<Object> res) {
        Object isData = res.body();
        try {
            Gson gson = new Gson();
            String jsonString = gson.toJson(isData);
            // A null body serializes to "null", which JSONObject rejects. The JSONException is
            // caught at the end, which routes onward.
            JSONObject json = new JSONObject(jsonString);
            HashMap<String, Object> result = new HashMap<String, Object>();
            if (json != JSONObject.NULL) {
                result = JsonUtils.toMap(json);
            }

            StatusInfo meta = null;
            if (result.get("info") != null) {
                meta = new StatusInfo();
                HashMap<String, Object> info =
                        (HashMap<String, Object>) result.get("info");
                if (info.get("status") != null) {
                    meta.status = info.get("status").toString();
                }
                if (info.get("count") != null) {
                    // The count may come as Integer or Double; a Double is rounded, so 2.6 becomes
                    // 3 and 0.4 becomes 0, which later fails the count > 0 check.
                    meta.count = info.get("count") instanceof Integer
                            ? (Integer) info.get("count")
                            : Integer.parseInt(String.valueOf(
                            Math.round((Double) info.get("count"))));
                }
                if (info.get("statusKey") != null) {
                    info.get("statusKey").toString();
                }
                if (info.get("message") != null) {
                    info.get("message").toString();
                }
            }

            DatasetResult dataset = null;
            if (result.get("dataset") != null) {
                dataset = new DatasetResult();
                HashMap<String, Object> dsMap =
                        (HashMap<String, Object>) result.get("dataset");
                if (dsMap.get("data") != null) {
                    // A data value of "{}" leaves dataset.data null, so the later isEmpty call
                    // throws and the catch routes onward.
                    if (dsMap.get("data") != null &&
                            !dsMap.get("data").toString().equals("{}")) {
                        // The cast is unchecked, so a value that is not a list of maps fails only
                        // when rows are read below.
                        dataset.data = dsMap.get("data") != null ?
                                (List<HashMap<String, Object>>) dsMap.get(
                                        "data") : null;
                    }
                }
                if (dsMap.get("page") != null) {
                    if (dataset.page == null) {
                        dataset.page = new DatasetResult.Page();
                    }
                    HashMap<String, Object> pageMap =
                            (HashMap<String, Object>) dsMap.get("page");
                    // Page values are only checked to be integers; they are not kept.
                    if (pageMap.get("currentPage") != null) {
                        ((Integer) pageMap.get("currentPage")).intValue();
                    }
                    if (pageMap.get("counterPerPage") != null) {
                        ((Integer) pageMap.get("counterPerPage")).intValue();
                    }
                    if (pageMap.get("pageSize") != null) {
                        ((Integer) pageMap.get("pageSize")).intValue();
                    }
                    if (pageMap.get("fetchRecordCount") != null) {
                        ((Integer) pageMap.get("fetchRecordCount")).intValue();
                    }
                    if (pageMap.get("totalRecordCount") != null) {
                        ((Integer) pageMap.get("totalRecordCount")).intValue();
                    }
                    if (pageMap.get("startPage") != null) {
                        ((Integer) pageMap.get("startPage")).intValue();
                    }
                    if (pageMap.get("endPage") != null) {
                        ((Integer) pageMap.get("endPage")).intValue();
                    }
                    if (pageMap.get("prevPage") != null) {
                        ((Integer) pageMap.get("prevPage")).intValue();
                    }
                    if (pageMap.get("nextPage") != null) {
                        ((Integer) pageMap.get("nextPage")).intValue();
                    }
                    if (pageMap.get("totalPageCount") != null) {
                        ((Integer) pageMap.get("totalPageCount")).intValue();
                    }
                }
            }

            if (result.get("error") != null) {
                HashMap<String, Object> errorMap =
                        (HashMap<String, Object>) result.get("error");
                if (errorMap.get("type") != null) {
                    errorMap.get("type").toString();
                }
                if (errorMap.get("message") != null) {
                    errorMap.get("message").toString();
                }
            }

            // Only status "S" with a positive count and non-empty data is read; any other answer
            // routes onward. A missing info or dataset leaves meta or dataset null, throws here,
            // and is caught below.
            if (meta.status.equals("S") && meta.count > 0 &&
                    !dataset.data.isEmpty()) {
                // Only the first row is used.
                HashMap<String, Object> data = dataset.data.get(0);
                // The QR ids are saved before the version check, whatever its outcome.
                SplashActivity.saveQrDotIds(activity, data);
                // String.valueOf turns a missing key into the text "null", which is what
                // isUpdateRequired then receives.
                final String verNo = String.valueOf(data.get("verNo"));
                final String upVerNo = String.valueOf(data.get("upVerNo"));
                // The download URL is stored on the activity before the dialog may be shown.
                activity.pendingText = String.valueOf(data.get("downUrl"));
                // verNo decides whether the dialog appears at all; the check on upVerNo is passed
                // to showUpdateDialog as its flag.
                if (SplashActivity.isUpdateRequired(activity, verNo)) {
                    SplashActivity.showUpdateDialog(activity, SplashActivity.isUpdateRequired(activity, upVerNo));
                } else {
                    SplashActivity.routeNextScreen(activity);
                }
            } else {
                SplashActivity.routeNextScreen(activity);
            }

        } catch (Exception e) {
            // Any parse or cast failure stops here, and routes onward as a failed call does.
            e.printStackTrace();
            SplashActivity.routeNextScreen(activity);
        }
    }

}
