/*
 * Collects a registration form, requests an SMS verification code, and posts the completed user as
 * JSON to the "reg" endpoint. The activity subscribes to LocationPublisher on create and
 * unsubscribes on destroy. onLcSuccess keeps the latest fix in lat and lgt, which are copied into
 * the request, so they stay 0.0 if no fix arrives before submitting. Both requests show a blocking
 * spinner held in the shared m_pDialog field, and a successful registration closes this screen.
 */
package tw.com.pelnovan.IPCamViewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.galsato.cardv.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sz.floody.app.commom.http.HttpConnection;
import sz.floody.app.commom.http.ResultHandler;
import sz.floody.app.commom.lbs.LocationHelper;
import sz.floody.app.commom.lbs.LocationHelper.LocationReceiver;
import sz.floody.app.commom.lbs.LocationPublisher;
import sz.floody.app.commom.util.UiUtil;
import sz.floody.app.entity.CommonUser;

public class RegisterActivity extends Activity implements LocationReceiver, OnClickListener {

	private EditText mEtMobile, mEtCode, mEtPwd, mEtPwd2, mEtNickName, mEtCarType, mEtNum;
	/**
	 * Last reported latitude and longitude; both are 0.0 until onLcSuccess runs.
	 */
	private double lat, lgt;

	private TextView btnCode;

	private ProgressDialog m_pDialog;

	private boolean isSendMessage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_layout);
		setTitle("注册");
		initView();
		// Registers this activity as a receiver first, then asks LocationHelper for a fix.
		// onDestroy removes the subscription again.
		LocationPublisher.getInstance().addSubscibe(this);
		LocationHelper.getInstance(this).trigger();
	}

	@Override
	protected void onDestroy() {
		LocationPublisher.getInstance().removeSubscribe(this);
		super.onDestroy();
	}

	private void initView() {
		mEtMobile = findEt(R.id.et_mobile);
		mEtCode = findEt(R.id.et_code);
		mEtPwd = findEt(R.id.et_pwd);
		mEtPwd2 = findEt(R.id.et_pwd2);
		mEtNickName = findEt(R.id.et_nickname);
		mEtCarType = findEt(R.id.et_cartype);
		mEtNum = findEt(R.id.et_carnum);

		findViewById(R.id.btn_regist).setOnClickListener(this);
		btnCode = findViewById(R.id.btn_code);
		btnCode.setOnClickListener(this);
	}

	private EditText findEt(int id) {
		return findViewById(id);
	}

	private String getEtString(EditText et) {
		return et.getText().toString();
	}

	private boolean isEtEmpty(EditText et) {
		// A missing view counts as empty, so validateForm returns false instead of throwing.
		return TextUtils.isEmpty(et == null ? "" : et.getText().toString());
	}

	/**
	 * True only when all seven fields have text. Whitespace-only input counts as filled, because
	 * TextUtils.isEmpty checks length alone.
	 */
	private boolean validateForm() {
		return !isEtEmpty(mEtMobile) && !isEtEmpty(mEtCode) && !isEtEmpty(mEtPwd) && !isEtEmpty(mEtPwd2)
				&& !isEtEmpty(mEtNickName) && !isEtEmpty(mEtCarType) && !isEtEmpty(mEtNum);
	}

	/**
	 * Accepts exactly 11 digits: a prefix of 13, 14, 17 or 18, or 15 followed by any digit except
	 * 4, then eight more digits. For example, a number starting with 154 fails. The pattern is
	 * compiled again on every call.
	 */
	static boolean isMobile(EditText et) {
		Pattern p = Pattern  
			    .compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
			Matcher m = p.matcher(et.getText().toString());
			System.out.println(m.matches()+"---");
			return m.matches();
	}

	@Override
	public void onLcSuccess(BDLocation location) {
		lat = location.getLatitude();
		lgt = location.getLongitude();
		Log.e("flo", lat + "||" + lgt);
	}

	@Override
	public void onLcStart() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_regist: // 注册
				CommonUser user = new CommonUser();
				if (validateForm()) {
					// On a password mismatch, break leaves the switch before any field is copied
					// and before any request is sent.
					if (!getEtString(mEtPwd).equals(getEtString(mEtPwd2))) {
						UiUtil.toast(this, "两次输入的密码不一致");
						break;
					}
					Log.e("flo", "校验通过");
					user.mobile = getEtString(mEtMobile);
					user.code = getEtString(mEtCode);
					user.pwd = getEtString(mEtPwd);
					user.nickName = getEtString(mEtNickName);
					user.carCate = getEtString(mEtCarType);
					user.carNumber = getEtString(mEtNum);

					user.device = "android";
					user.isNewRecord = true;
					// Coordinates are sent as text, for example "0.0" when no location has arrived
					// yet.
					user.lat = String.valueOf(lat);
					user.lng = String.valueOf(lgt);
					// TODO ip
					user.ip = "192.168.112.112";

					// 提交表单
					HttpConnection.getConnection().httpPostViaJson("reg", JSONObject.parseObject(user.toJson()), mHandler, this,
							true);

				} else {
					UiUtil.toast(this, "请输入必选的内容");
				}
				break;
			case R.id.btn_code: // 验证码
				// Both checks must pass. Otherwise a toast is shown and no code request is made.
				if (!isEtEmpty(mEtMobile) && isMobile(mEtMobile)) {
					// 发送验证码
					JSONObject jo = new JSONObject();
					jo.put("mobile", mEtMobile.getText().toString());
					jo.put("flag", "1"); // 1：注册
					HttpConnection.getConnection().httpPostViaJson("code", jo, new ResultHandler() {
						@Override
						protected void onStart() {
							super.onStart();
							// Each onStart replaces whatever spinner m_pDialog held before, so
							// only the newest one is dismissed in onFinish.
							m_pDialog = new ProgressDialog(RegisterActivity.this);
							m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							TextView tv = new TextView(RegisterActivity.this);
							tv.setText("请稍候...");
							tv.setTextColor(Color.BLACK);
							m_pDialog.setView(tv);
							m_pDialog.setIndeterminate(false);
							m_pDialog.setCancelable(false);
							m_pDialog.show();
						}

						@Override
						protected void onSuccess(String response) {
							super.onSuccess(response);
							isSendMessage = true;
						}

						@Override
						protected void onFailure(String message) {
							super.onFailure(message);
							UiUtil.toast(RegisterActivity.this, message);
						}

						@Override
						protected void onFinish() {
							super.onFinish();
							m_pDialog.dismiss();
						}
					}, this, false);
				} else {
					UiUtil.toast(this, "手机号位输入或者格式有误");
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Handles the registration post. Unlike the code-request handler, it does not call the
	 * superclass callbacks.
	 */
	private ResultHandler mHandler = new ResultHandler() {

		@Override
		protected void onSuccess(String response) {
			UiUtil.toast(RegisterActivity.this, "注册成功,前往登陆页面");
			// finish closes the form once the server accepts it, so the user is sent back to the
			// previous screen.
			finish();
		}

		@Override
		protected void onStart() {
			m_pDialog = new ProgressDialog(RegisterActivity.this);
			m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			TextView tv = new TextView(RegisterActivity.this);
			tv.setText("请稍候...");
			tv.setTextColor(Color.BLACK);
			m_pDialog.setView(tv);
			m_pDialog.setIndeterminate(false);
			m_pDialog.setCancelable(false);
			m_pDialog.show();
		}

		@Override
		protected void onFailure(String message) {
			UiUtil.toast(RegisterActivity.this, message);
		}

		@Override
		protected void onFinish() {
			m_pDialog.dismiss();
		}
	};

}
