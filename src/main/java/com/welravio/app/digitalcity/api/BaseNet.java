/*
 * Sends a string request through a Volley queue and turns the reply into two outputs: the raw body
 * goes to the subclass's parseData, and a BaseNetResult with status, message and problems goes to
 * the caller's success listener. Transport errors, and an unsupported charset while handling the
 * reply, go to the error listener. Either listener may be null, in which case that outcome is
 * dropped.
 */
package com.welravio.app.digitalcity.api;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welravio.app.digitalcity.bean.BaseNetResult;
import com.welravio.app.digitalcity.common.MyLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseNet {

    public interface SuccessListener extends Listener<BaseNetResult> {
    }

    public interface ErrorListener extends Response.ErrorListener {
    }

    public void get(RequestQueue queue, String url, String param,
            final SuccessListener successCallback, final ErrorListener errorCallback) {
        // A non-null param switches the request to POST and is sent as the form field "json"; with
        // null it is a plain GET to url.
        int method = Method.GET;
        if (param != null) {
            method = Method.POST;
        }
        StringRequest req = new StringRequest(method, url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                String strResponse = response;
                try {
                    // the converted text is not used; the raw response is parsed
                    new String(response.getBytes("iso-8859-1"), "UTF-8");
                    // parseData runs before the success listener, so the subclass has stored its
                    // data by the time the caller hears of success.
                    parseData(strResponse);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    dealError(new VolleyError("Parse json error"), errorCallback);
                    return;
                }
                // Each request answers the callbacks it was given, even when another request of
                // this instance started later.
                dealSuccess(strResponse, successCallback);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dealError(error, errorCallback);
            }
        });
        if (param != null) {
            req.addParam("json", param);
        }
        MyLog.d("Req Url:" + url);
        queue.add(req);
    }

    protected abstract void parseData(String response);

    private void dealSuccess(String strResponse, SuccessListener successListener) {
        if (successListener != null) {
            BaseNetResult netReslut = parseNetReslut(strResponse);
            // A body that is not a JSON object still reaches the success listener, as a result
            // with status "failure", so callers must check the status rather than rely on the
            // error listener.
            if (netReslut == null) {
                netReslut = new BaseNetResult();
                netReslut.setStatus("failure");
            }
            successListener.onResponse(netReslut);
        }
    }

    private void dealError(VolleyError error, ErrorListener errorListener) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    private BaseNetResult parseNetReslut(String data) {
        BaseNetResult ret = null;
        try {
            ret = new BaseNetResult();
            JSONObject object = new JSONObject(data);
            // Missing keys leave the matching field unset; each value present is read as a string.
            if (object.has("status")) {
                ret.setStatus(object.getString("status"));
            }
            if (object.has("message")) {
                ret.setMessgae(object.getString("message"));
            }
            if (object.has("problems")) {
                ret.setProblems(object.getString("problems"));
            }
        } catch (JSONException e) {
            ret = null;
            e.printStackTrace();
        }
        return ret;
    }
}
