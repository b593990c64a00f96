/*
 * Password reset screen. The code button checks the mobile and asks the server to send a code. The
 * set button sends the mobile, the code and the new password to "forget"; on success the screen
 * toasts and closes. Both requests share FormHandler, which shows a blocking spinner from start to
 * finish and toasts any failure message. When a local check fails, the screen toasts and sends
 * nothing.
 */
package tw.com.pelnovan.IPCamViewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galsato.cardv.R;

import sz.floody.app.commom.http.HttpConnection;
import sz.floody.app.commom.http.ResultHandler;
import sz.floody.app.commom.util.UiUtil;

/**
 * 忘记密码
 */
public class ForgetActivity extends Activity implements OnClickListener {

	private EditText mEtTel, mEtCode, mEtPwd;

	/**
	 * A new dialog is created in each onStart and dismissed in onFinish, so the field holds the
	 * latest request's dialog.
	 */
	private ProgressDialog m_pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_layout);
		setTitle("忘记密码");
		mEtTel = findViewById(R.id.et_tel);
		mEtCode = findViewById(R.id.et_code);
		mEtPwd = findViewById(R.id.et_pwd);
		findViewById(R.id.btn_code).setOnClickListener(this);
		findViewById(R.id.btn_set).setOnClickListener(this);
	}

	private String getEtString(EditText et) {
		return et.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_set: // 重设密码
				// All three fields must be non-empty. Unlike the code button, this path does no
				// format check on the mobile.
				if (!TextUtils.isEmpty(getEtString(mEtTel)) && !TextUtils.isEmpty(getEtString(mEtCode))
						&& !TextUtils.isEmpty(getEtString(mEtPwd))) {
					JSONObject jo = new JSONObject();
					jo.put("mobile", getEtString(mEtTel));
					jo.put("code", getEtString(mEtCode));
					jo.put("pwd", getEtString(mEtPwd));
					// The anonymous subclass adds only the success step. The spinner and the
					// failure toast stay inherited.
					HttpConnection.getConnection().httpPostViaJson("forget", jo, new FormHandler() {
						@Override
						protected void onSuccess(String response) {
							UiUtil.toast(ForgetActivity.this, "密码已重置,前往登陆页面");
							finish();
						}
					}, this, true);
				} else {
					UiUtil.toast(this, "请输入必选的内容");
				}
				break;
			case R.id.btn_code: // 验证码
				// RegisterActivity.isMobile decides the format. AccountTest shows the 10-digit
				// "1380013800" rejected here.
				if (!TextUtils.isEmpty(getEtString(mEtTel)) && RegisterActivity.isMobile(mEtTel)) {
					JSONObject jo = new JSONObject();
					jo.put("mobile", getEtString(mEtTel));
					jo.put("flag", "2"); // 2：找回密码
					// A plain FormHandler shows nothing when the code request succeeds.
					// AccountTest relies on this when it checks that no toast appeared.
					HttpConnection.getConnection().httpPostViaJson("code", jo, new FormHandler(), this, true);
				} else {
					UiUtil.toast(this, "手机号位输入或者格式有误");
				}
				break;
			default:
				break;
		}
	}

	/** 请求期间显示等待框, 失败时提示服务器的消息 */
	private class FormHandler extends ResultHandler {
		@Override
		protected void onStart() {
			m_pDialog = new ProgressDialog(ForgetActivity.this);
			m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			TextView tv = new TextView(ForgetActivity.this);
			tv.setText("请稍候...");
			tv.setTextColor(Color.BLACK);
			m_pDialog.setView(tv);
			m_pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so the user cannot dismiss it mid-request; only
			// onFinish removes it.
			m_pDialog.setCancelable(false);
			m_pDialog.show();
		}

		@Override
		protected void onFailure(String message) {
			// Shows the server's message, such as the refusal text, once the spinner's request
			// fails.
			UiUtil.toast(ForgetActivity.this, message);
		}

		@Override
		protected void onFinish() {
			m_pDialog.dismiss();
		}
	}
}
