/*
 * Builds a multipart/form-data body from a map. Each entry becomes one part that opens with the
 * boundary line. File values become file parts carrying the file's whole contents, and all other
 * values become text parts. A closing boundary ends the body, and the content type announces the
 * same boundary so the receiver can split the parts.
 */
package sz.floody.app.commom.http;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.request.JsonObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;

/**
 * 以multipart/form-data提交的POST请求: File类型的值作为文件上传, 其他值作为文本
 */
public class JsonObjectRequestByPostForm extends JsonObjectRequest {
	/**
	 * The boundary is fixed per instance. getBodyContentType and getBody must use the same value,
	 * so it is kept in a field rather than made on each call.
	 */
	private final String boundary = "----CardvFormBoundary" + System.nanoTime();
	private final Map<String, Object> params;

	public JsonObjectRequestByPostForm(String url, Map<String, Object> params, Listener<JSONObject> listener) {
		super(url, null, listener);
		this.params = params;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"";
			if (entry.getValue() instanceof File) {
				File file = (File) entry.getValue();
				out.write((head + "; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// The whole file is read into memory, and a read failure comes out of getBody as
				// IOException.
				out.write(Files.readAllBytes(file.toPath()));
			} else {
				// A text part holds the value's string form. For example, {"t":"x"} gives
				// "--B\r\nContent-Disposition: form-data; name=\"t\"\r\n\r\nx\r\n--B--\r\n".
				out.write((head + "\r\n\r\n" + entry.getValue()).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The delimiter with a trailing "--" closes the body. With an empty map, the body is only
		// this line.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
