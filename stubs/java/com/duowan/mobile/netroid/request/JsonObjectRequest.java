/* Stand-in for Netroid (not served by any registry here): a small working replacement written from HttpConnection's calls. */
package com.duowan.mobile.netroid.request;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Request;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/** Sends the JSON body by POST, or a GET when it is null, and reads the reply as a JSON object. */
public class JsonObjectRequest extends Request<JSONObject> {
    private final JSONObject mBody;

    public JsonObjectRequest(String url, JSONObject body, Listener<JSONObject> listener) {
        super(url, listener);
        mBody = body;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws IOException {
        return mBody == null ? null : mBody.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public JSONObject parseNetworkResponse(NetworkResponse response) throws NetroidError {
        try {
            return new JSONObject(new String(response.data, response.charset));
        } catch (JSONException | UnsupportedEncodingException e) {
            throw new NetroidError(e);
        }
    }
}
