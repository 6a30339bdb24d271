package com.NorlaVo.Electronics.utilities;

import android.support.v4.app.Fragment;

import org.json.JSONObject;

/**
 * Base of the app's fragments. WebRequestOkHttp3 delivers every reply and transport failure
 * through these methods, on the OkHttp worker thread.
 */
public class BaseFragment extends Fragment {

    public void onCallBackResult(JSONObject result, ActivityHelper.Tags tag) {
    }

    public void onCallFailed(ActivityHelper.Tags tag) {
    }

    public void onRefresh() {
    }
}
