/*
 * Fills four edit fields with the mobile, nickname, car type and car number of the user reported
 * by LoginUserHelper. This happens once, when the screen is created, and nothing is written back.
 */
package tw.com.pelnovan.IPCamViewer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.galsato.cardv.R;

import sz.floody.app.entity.CommonUser;
import sz.floody.app.global.LoginUserHelper;

public class ProfileActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_layout);
		initView();
	}

	private void initView() {
		CommonUser user = LoginUserHelper.getHelper().getUserInfo();
		setEttext(R.id.et_mobile, user.mobile);
		setEttext(R.id.et_nickname, user.nickName);
		setEttext(R.id.et_cartype, user.carCate);
		setEttext(R.id.et_carnum, user.carNumber);
	}

	private void setEttext(int id, String text) {
		((EditText) findViewById(id)).setText(text);
	}
}
