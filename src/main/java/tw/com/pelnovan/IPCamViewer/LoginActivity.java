/*
 * Shows the login form, prefilled from the private "user" preferences, and posts the mobile number
 * and password as JSON to the "login" endpoint. The shared ResultHandler shows a blocking spinner
 * while the request runs and toasts any failure message. On success it hands the response to
 * onLoginSuccess, which sets the current user, opens MainActivity and stores the raw JSON under
 * "login_json" so Splash can skip this screen on the next launch. cache is opened in onCreate,
 * before any request can start, because onLoginSuccess writes through it.
 */
package tw.com.pelnovan.IPCamViewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import sz.floody.app.entity.CommonUser;
import sz.floody.app.global.LoginUserHelper;

/**
 * 登陆
 * 
 */
public class LoginActivity extends Activity {

	private EditText etMobile, etPwd;
	private ProgressDialog m_pDialog;

	/**
	 * Created once per activity. m_pDialog is assigned only in onStart, so onFinish relies on
	 * onStart having run first.
	 */
	private ResultHandler mHandler = new ResultHandler() {
		@Override
		protected void onStart() {
			m_pDialog = new ProgressDialog(LoginActivity.this);
			m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			TextView tv = new TextView(LoginActivity.this);
			tv.setText("请稍候...");
			tv.setTextColor(Color.BLACK);
			m_pDialog.setView(tv);
			m_pDialog.setIndeterminate(false);
			// Not cancelable, so Back cannot close the spinner; only onFinish dismisses it.
			m_pDialog.setCancelable(false);
			m_pDialog.show();
		}

		@Override
		protected void onSuccess(String response) {
			onLoginSuccess(response);
		}

		@Override
		protected void onFailure(String message) {
			UiUtil.toast(LoginActivity.this, message);
		}

		@Override
		protected void onFinish() {
			m_pDialog.dismiss();
		}
	};

	/**
	 * The response is expected to be a CommonUser in JSON. It is parsed here and also kept
	 * verbatim, so Splash can parse it again later.
	 */
	private void onLoginSuccess(String response) {
		CommonUser user = JSONObject.parseObject(response, CommonUser.class);
		LoginUserHelper.getHelper().setLoginUser(user);
		// 跳转到主页
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		UiUtil.toast(LoginActivity.this, "登录成功");
		// 保存
		cache.edit().putString("login_json", response).commit();
		cache.edit().putString("mobile", etMobile.getText().toString()).commit();
		// Removing the password key means the next onCreate leaves the password field blank, while
		// the mobile number stays prefilled.
		cache.edit().remove("password").commit();
		finish();
	}

	SharedPreferences cache = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);
		setTitle(getResources().getString(R.string.app_name));
		etMobile = findViewById(R.id.et_login_mobile);
		etPwd = findViewById(R.id.et_login_pwd);
		cache = getSharedPreferences("user", MODE_PRIVATE);

		String mobile = cache.getString("mobile", "");
		String password = cache.getString("password", "");
		if (!TextUtils.isEmpty(mobile)) {
			etMobile.setText(mobile);
		}
		if (!TextUtils.isEmpty(password)) {
			etPwd.setText(password);
		}

		findViewById(R.id.login_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doLogin();
			}
		});

		findViewById(R.id.register).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 跳转到注册页面
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.forget).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgetActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * The fields are checked in order, so if both are empty only the mobile prompt appears and
	 * focus goes there. A request is sent only when both fields have text.
	 */
	protected void doLogin() {
		if (TextUtils.isEmpty(etMobile.getText().toString())) {
			UiUtil.toast(LoginActivity.this, "请输入手机号");
			etMobile.requestFocus();
		} else if (TextUtils.isEmpty(etPwd.getText().toString())) {
			UiUtil.toast(LoginActivity.this, "请输入密码");
			etPwd.requestFocus();
		} else {
			JSONObject jo = new JSONObject();
			jo.put("mobile", etMobile.getText().toString());
			jo.put("pwd", etPwd.getText().toString());
			HttpConnection.getConnection().httpPostViaJson("login", jo, mHandler, LoginActivity.this, true);
		}
	}

}
