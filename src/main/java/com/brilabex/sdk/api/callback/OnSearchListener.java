/*
 * Turns a JSON search response into a list of WayPoint objects and reports it through the abstract
 * onResult. The expected object holds an "input" string and a "results" array of objects with
 * "addr", "x" and "y". Null or empty data, or a response missing "input" or "results", reports
 * RC_UNKNOWN_ERROR with null input and results. A malformed single element is logged and skipped,
 * so the list can be shorter than the array.
 */
package com.brilabex.sdk.api.callback;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.brilabex.aura.BrilabexApplication;
import com.brilabex.sdk.api.model.WayPoint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OnSearchListener extends SdkCallbackBase{

    public final static int RC_OK = 0;
    public final static int RC_UNKNOWN_ERROR = -1;

    /**
     * On RC_OK results is non-null but may be empty; input and results are null only on error.
     */
    public abstract void onResult(@Nullable String input, @Nullable ArrayList<WayPoint> results, int returnCode);

    private void onError() {
        onResult(null, null, RC_UNKNOWN_ERROR);
    }

    @Override
    void triggerCallback(String data) {
        if(TextUtils.isEmpty(data)) {
            Log.e(OnSearchListener.class.getName(), "Error while triggering callback. Data is "+(data == null ? "null." : "empty."));
            onError();
        }
        else {
            String inputText;
            ArrayList<WayPoint> results;
            try {
                JSONObject response = new JSONObject(data);
                inputText = response.getString("input");
                // Example: {"input":"a","results":[{"addr":"b","x":1,"y":2},{"addr":"c"}]} yields
                // one WayPoint("b",1,2) with RC_OK, because the second entry lacks x.
                JSONArray waypoints = response.getJSONArray("results");
                int size = waypoints.length();
                results = new ArrayList<>(size);
                for(int i = 0; i < size; ++i) {
                    // A per-element try keeps one bad entry from failing the whole response.
                    try {
                        JSONObject wp = waypoints.getJSONObject(i);
                        String address = wp.getString("addr");
                        int x = wp.getInt("x");
                        int y = wp.getInt("y");
                        results.add(new WayPoint(address, x, y));
                    }
                    catch(JSONException ex) {
                        BrilabexApplication.logException(ex);
                    }
                }
                onResult(inputText, results, RC_OK);
            }
            catch(JSONException ex) {
                BrilabexApplication.logException(ex);
                onError();
            }
        }
    }
}
