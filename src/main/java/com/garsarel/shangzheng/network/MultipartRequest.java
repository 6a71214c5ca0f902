/*
 * Builds a Volley request that uploads one file plus optional text fields as a multipart body and
 * parses the reply into a JSONObject. The constructor builds the MultipartEntity once, and both
 * getBodyContentType and getBody read that same entity, so the boundary in the header matches the
 * body. parseNetworkResponse pulls the first Set-Cookie value out of the response headers and adds
 * it to the JSON under "Cookie". setSendCookie supplies a Cookie header for the outgoing request.
 */
package com.garsarel.shangzheng.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipartRequest extends Request<JSONObject> {

    private MultipartEntity entity = new MultipartEntity();

    private final Response.Listener<JSONObject> mListener;
    private final File mFilePart;
    private String mFilePartName;

    /**
     * Starts empty and keeps its last value when a later response carries no Set-Cookie.
     */
    private String cookieFromResp = "";
    private Map<String, String> mMap;
    private Map<String, String> headerMap = new HashMap<>();

    private String mHeader;

    public MultipartRequest(int method, String url,

                            Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener,
                            String file_name, File file) {
        super(method, url, errorListener);
        this.mListener = listener;
        mFilePart = file;
        this.mFilePartName = file_name;
        buildMultipartEntity();
    }

    public MultipartRequest(int method, String url,
                            Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener,
                            String file_name, File file,
                            Map<String, String> mMap) {
        super(method, url, errorListener);
        this.mListener = listener;
        mFilePart = file;
        this.mFilePartName = file_name;
        this.mMap = mMap;
        buildMultipartEntity();
    }

    /**
     * Called from both constructors after mFilePart, mFilePartName and mMap are set. The file part
     * goes first, then every map entry as a UTF-8 text part; a null map adds none.
     */
    private void buildMultipartEntity() {
        entity.addPart(mFilePartName, new FileBody(mFilePart));
        if (mMap != null) {
            for (Map.Entry<String, String> field : mMap.entrySet()) {
                entity.addPart(field.getKey(), new StringBody(field.getValue(), ContentType.create("text/plain", "UTF-8")));
            }
        }
    }

    @Override
    public String getBodyContentType() {
        return entity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // On IOException the error is only logged, and whatever bytes were written so far are
            // returned as the body.
            entity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        Response<JSONObject> result;

        try {
            JSONObject jsonObject;
            // An empty body yields an empty JSONObject instead of a JSONException.
            if (response.data.length != 0) {
                String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                jsonObject = new JSONObject(jsonString);
            } else {
                jsonObject = new JSONObject();
            }
            //组头
            mHeader = response.headers.toString();
            //通过正则表达式去除 session字符串 方便保存我们需要的 sessionId - session = id
            Pattern pattern = Pattern.compile("Set-Cookie=.*?;");
            // The header map's toString gives text like {Set-Cookie=sessionid=x; Path=/, ...}, and
            // the lazy pattern stops at the first ';'.
            Matcher matcher = pattern.matcher(mHeader);
            if (matcher.find()) {
                cookieFromResp = matcher.group();
                // Drops the 11-character "Set-Cookie=" prefix and the trailing ';', so
                // "Set-Cookie=sessionid=x;" becomes "sessionid=x".
                cookieFromResp = cookieFromResp.substring(11, cookieFromResp.length() - 1);
            }

            // The key is always added, holding an empty string when no cookie was ever found.
            jsonObject.put("Cookie", cookieFromResp);
            result = Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }

        return result;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The fields reach the server as text parts from buildMultipartEntity, because getBody is
        // overridden to write the entity.
        return mMap;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Empty unless setSendCookie was called before the request was sent.
        return headerMap;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // 5,000 ms timeout, at most one retry, default backoff multiplier.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(
                5 * 1000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        return retryPolicy;
    }

    public void setSendCookie(String cookie) {
        headerMap.put("Cookie", cookie);
    }
}
