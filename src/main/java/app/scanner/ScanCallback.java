/*
 * Handles the scan API's Retrofit reply for ScanCameraActivity. The untyped body goes through Gson
 * and back into nested HashMaps, one level at a time. With info.status "S" and a non-empty
 * dataset.data, two goods codes open ScanResultActivityForBenev and any other opens
 * ScanResultActivity, in both cases passing scanCount and then finishing the camera screen. Any
 * other status shows the resolution alert, and any exception while parsing is reported through
 * onFailure as a toast.
 */
package app.scanner;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.eldazo.scanner.controller.ScanCameraActivity;
import com.eldazo.scanner.controller.ScanResultActivity;
import com.eldazo.scanner.controller.ScanResultActivityForBenev;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** 서버 응답을 해석해 결과 화면으로 이동 */
public final class ScanCallback implements Callback<Object> {

    public final ScanCameraActivity activity;

    public ScanCallback(ScanCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<Object> call, Throwable t) {
        Log.e("ScanCameraActivity", "api result failed : " + t.getLocalizedMessage());
        Toast.makeText(activity.context,
                "get scan result failed. check network.",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call<Object> call, Response<Object> res) {
        Object isData = res.body();
        Log.e("ScanCameraActivity", ">>>>>>>>>>>>>> API STRING: " + res.toString());
        Log.e("ScanCameraActivity", ">>>>>>>>>>>>>> API DATA: " + isData);

        try {

            Gson gson = new Gson();
            // Serializing the body and parsing it as HashMap.class yields plain maps, with JSON
            // numbers as Double. Nested levels are serialized and parsed again in the same way
            // rather than cast.
            String jsonString = gson.toJson(isData);

            // Json을 다시 HashMap으로 변환
            HashMap<String, Object> jsonMap = gson.fromJson(jsonString,
                    HashMap.class);
            String infoString = gson.toJson(jsonMap.get("info"));
            HashMap<String, Object> infoMap = gson.fromJson(infoString,
                    HashMap.class);

            // A missing info or status throws here and ends in onFailure.
            if (infoMap.get("status").equals("S")) {
                String datasetString =
                        gson.toJson(jsonMap.get("dataset"));
                HashMap<String, Object> datasetHashMap = gson.fromJson(datasetString,
                        HashMap.class);

                Log.e("datas>>>>", String.valueOf(datasetHashMap));

                String dataString =
                        gson.toJson(datasetHashMap.get("data"));
                // An empty-string data means no result: nothing is opened and the camera screen
                // stays. A missing data key throws and ends in onFailure.
                if (!datasetHashMap.get("data").equals("")) {

                    HashMap<String, Object> dataHashMap =
                            gson.fromJson(dataString, HashMap.class);

                    Log.e("data>>>>", String.valueOf(dataHashMap));
                    String dstrbTy = "";
                    String serialNum = "";
                    double scanCount = 0;
                    // Numbers arrive as Double, hence the cast; a count of 3 is passed on as the
                    // double extra 3.0, and a missing count as 0.
                    scanCount = dataHashMap.get("scanCount") == null ? 0 : (double)dataHashMap.get("scanCount");
                    String goodsCd  = dataHashMap.get("goodsCd") == null ? "" : (String)dataHashMap.get("goodsCd");
                    // These two goods codes receive only scanCount; all other codes also pass
                    // dstrbTy and serialNum, which may be null.
                    if(goodsCd.equals("G2409000001") || goodsCd.equals("G2409000002")){
                        Intent intent = new Intent(activity, ScanResultActivityForBenev.class);
                        intent.putExtra("scanCount", scanCount);
                        activity.startActivity(intent);

                    }
                    else {
                        dstrbTy = (String) dataHashMap.get("dstrbTy");
                        serialNum = (String) dataHashMap.get("serialNum");

                        Intent intent = new Intent(activity, ScanResultActivity.class);
                        intent.putExtra("dstrbTy", dstrbTy);
                        intent.putExtra("serialNum", serialNum);
                        intent.putExtra("scanCount", scanCount);

                        activity.startActivity(intent);

                    }
                    // The camera screen is closed after either result screen is started.
                    activity.finish();
                }
            } else {
                ScanCameraActivity.showResolutionAlert(activity);
            }

        } catch (Exception e) {
            // Missing keys, cast mismatches or a missing body (an error status) end here, and
            // the user is told as for a failed call.
            e.printStackTrace();
            onFailure(call, e);
        }
    }
}
