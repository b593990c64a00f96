/*
 * Posts a fastjson object as a UTF-8 JSON text body. Only the body is overridden, so the content
 * type stays the parent's; HttpConnectionTest records it as application/json; charset=utf-8.
 */
package sz.floody.app.commom.http;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.request.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 以JSON包体提交参数的POST请求
 */
public class JsonObjectRequestByPostJson extends JsonObjectRequest {
	private final com.alibaba.fastjson.JSONObject param;

	public JsonObjectRequestByPostJson(String url, com.alibaba.fastjson.JSONObject param, Listener<JSONObject> listener) {
		super(url, null, listener);
		this.param = param;
	}

	@Override
	public byte[] getBody() throws UnsupportedEncodingException {
		// The object is serialized each time the body is asked for, so changes made to param
		// before sending are included.
		return param.toJSONString().getBytes("UTF-8");
	}
}
