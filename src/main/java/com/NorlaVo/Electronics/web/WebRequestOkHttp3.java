/*
 * Sends an HTTP request with OkHttp and hands the parsed JSON reply back to the activity or
 * fragment that created it. Each constructor stores the target, URL, body, tag and method, then
 * calls onRequest. onRequest may show a loading dialog on the UI thread, then dispatches to the
 * builder for the chosen method. Each builder adds JSON content-type and language headers, plus
 * Authorization where a token applies, and enqueues the call with this object as the callback.
 * onFailure and onResponse dismiss the dialog and report to whichever of the activity or fragment
 * is non-null, passing the stored tag.
 */
package com.NorlaVo.Electronics.web;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.NorlaVo.Electronics.R;
import com.NorlaVo.Electronics.utilities.ActivityHelper;
import com.NorlaVo.Electronics.utilities.BaseActivity;
import com.NorlaVo.Electronics.utilities.BaseFragment;
import com.NorlaVo.Electronics.utilities.ResourceUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Acts as its own OkHttp callback, so the response handlers read the same fields the constructors
 * set.
 */
public class WebRequestOkHttp3 implements Callback {
    private OkHttpClient okHttpClient;

    private String mLink;
    private RequestBody mFormBody;
    /**
     * The constructor used sets only one of these two. The callbacks test mBaseActivity first and
     * otherwise use mBaseFragment.
     */
    private BaseActivity mBaseActivity = null;
    private BaseFragment mBaseFragment = null;
    Context mContext;
    /**
     * Passed back unchanged in every result and failure callback so the receiver can tell which
     * request answered.
     */
    private ActivityHelper.Tags TAG;
    private ActivityHelper.RequestType Type;
    /**
     * Created on the UI thread only when mShow is true, and the response handlers dismiss it under
     * the same flag.
     */
    AlertDialog dialog;
    boolean mShow = true;

    public WebRequestOkHttp3(BaseActivity activity, String link, RequestBody formBody, ActivityHelper.Tags tag, ActivityHelper.RequestType type, boolean show) {
        mBaseActivity = activity;
        mLink = link;
        mFormBody = formBody;
        TAG = tag;
        Type = type;
        mContext = activity;
        mShow = show;
        // Building the object starts the request, so no separate call is needed.
        onRequest();
    }

    public WebRequestOkHttp3(BaseFragment fragment, String link, RequestBody formBody, ActivityHelper.Tags tag, ActivityHelper.RequestType type, boolean show) {
        mBaseFragment = fragment;
        mLink = link;
        mFormBody = formBody;
        TAG = tag;
        Type = type;
        // The fragment's context is used both for the dialog and for reading the token and
        // language.
        mContext = fragment.getContext();
        mShow = show;
        onRequest();
    }

    public void onRequest() {
        if (mBaseActivity != null) {
            // runOnUiThread runs the Runnable at once when already on the UI thread and otherwise
            // posts it, so the dialog may appear only after the request is enqueued.
            mBaseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mShow) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setView(mBaseActivity.getLayoutInflater().inflate(R.layout.loading_ui, null));
                        dialog = builder.create();
                        dialog.show();
                        dialog.setCanceledOnTouchOutside(false);
                        // Sizes the dialog window to 200 by 200 pixels with a transparent
                        // background, so only the inflated loading layout shows.
                        dialog.getWindow().setLayout(200, 200);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    }
                }
            });
        } else if (mBaseFragment != null) {
            mBaseFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mShow) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setView(mBaseFragment.getLayoutInflater().inflate(R.layout.loading_ui, null));
                        dialog = builder.create();
                        dialog.show();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.getWindow().setLayout(200, 200);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    }
                }
            });
        }
        // Any type other than Post, Delete or Put, including null, falls through to a GET.
        if (Type == ActivityHelper.RequestType.Post) {
            onPost();
        } else if (Type == ActivityHelper.RequestType.Delete) {
            onDelete();
        } else if (Type == ActivityHelper.RequestType.Put) {
            onPut();
        } else {
            onGet();
        }
    }

    private void onPut() {
        // A new OkHttpClient is created for each request rather than shared.
        okHttpClient = new OkHttpClient();
        Request request;

        // PUT, like DELETE, always sends the Authorization header, with no empty-token check as in
        // onPost and onGet.
        request = new Request.Builder()
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addHeader("Authorization", ResourceUtil.getToken(mContext))
                .addHeader("lang", ResourceUtil.getCurrentLanguage(mContext))
                .url(mLink).put(mFormBody)
                .build();
        okHttpClient.newCall(request).enqueue(this);
    }

    private void onDelete() {
        okHttpClient = new OkHttpClient();
        Request request;

        request = new Request.Builder()
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addHeader("Authorization", ResourceUtil.getToken(mContext))
                .addHeader("lang", ResourceUtil.getCurrentLanguage(mContext))
                .url(mLink).delete(mFormBody)
                .build();
        okHttpClient.newCall(request).enqueue(this);
    }

    public void onPost() {
        okHttpClient = new OkHttpClient();
        Request request;
        // When the stored token equals the empty string, the Authorization header is left out.
        // Otherwise the token is sent as the header value as is.
        if (ResourceUtil.getToken(mContext).equals("")) {
            request = new Request.Builder()
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("lang", ResourceUtil.getCurrentLanguage(mContext))
                    .url(mLink).post(mFormBody)
                    .build();
            okHttpClient.newCall(request).enqueue(this);
        } else {
            request = new Request.Builder()
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("Authorization", ResourceUtil.getToken(mContext))
                    .addHeader("lang", ResourceUtil.getCurrentLanguage(mContext))
                    .url(mLink).post(mFormBody)
                    .build();
            okHttpClient.newCall(request).enqueue(this);
        }
    }

    public void onGet() {
        okHttpClient = new OkHttpClient();
        Request request;
        // Token and language are read once here and reused, though the check below reads the token
        // again.
        String Token = ResourceUtil.getToken(mContext);
        String Lang = ResourceUtil.getCurrentLanguage(mContext);
        if (ResourceUtil.getToken(mContext).equals("")) {
            request = new Request.Builder()
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("lang", Lang)
                    .url(mLink).get()
                    .build();
            okHttpClient.newCall(request).enqueue(this);
        } else {
            request = new Request.Builder()
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .addHeader("Authorization", Token)
                    .addHeader("lang", Lang)
                    .url(mLink).get()
                    .build();
            okHttpClient.newCall(request).enqueue(this);
        }
    }


    /**
     * OkHttp calls this on a worker thread, not the UI thread, so any UI work in the receiver's
     * onCallFailed must switch threads itself. An exception thrown here is only printed.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        try {
            if (mShow) {
                dialog.dismiss();
            }
            if (mBaseActivity != null) {
                mBaseActivity.onCallFailed(TAG);
            } else {
                mBaseFragment.onCallFailed(TAG);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            if (mShow) {
                dialog.dismiss();
            }

            // The body can be read only once. A body that is not a JSON object makes the
            // JSONObject constructor throw, which ends in the catch below.
            String mMessage = response.body().string();
            JSONObject object = new JSONObject(mMessage);
            if (mBaseActivity != null) {
                mBaseActivity.onCallBackResult(object, TAG);
            } else {
                mBaseFragment.onCallBackResult(object, TAG);
            }
        } catch (Exception e) {
            // Any exception, including one thrown from the receiver's onCallBackResult, leads to a
            // call with a null object and the same tag. Receivers must therefore handle null and
            // may be called twice.
            e.printStackTrace();
            if (mBaseActivity != null) {
                mBaseActivity.onCallBackResult(null, TAG);
            } else {
                mBaseFragment.onCallBackResult(null, TAG);
            }
        }
    }
}
