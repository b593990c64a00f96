/*
 * Sends the params map as a URL-encoded form body. The declared content type is form encoding in
 * UTF-8, and getBody joins every entry as an encoded key=value pair. The map is kept as given and
 * is read only when the body is built.
 */
package sz.floody.app.commom.http;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.request.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 以表单(application/x-www-form-urlencoded)提交参数的POST请求
 */
public class JsonObjectRequestByPost extends JsonObjectRequest {
	private final Map<String, String> params;

	public JsonObjectRequestByPost(String url, Map<String, String> params, Listener<JSONObject> listener) {
		// The parent gets no JSON body, because getBody below supplies the bytes instead.
		super(url, null, listener);
		this.params = params;
	}

	@Override
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	@Override
	public byte[] getBody() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// A '&' goes before every pair except the first. For example, {"a":"1","b":"x y"}
			// becomes a=1&b=x+y, since URLEncoder turns a space into '+'. The pair order follows
			// the map's iteration, and an empty map gives an empty body.
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString().getBytes("UTF-8");
	}
}
