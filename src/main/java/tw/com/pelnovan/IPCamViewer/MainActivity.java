/*
 * Home screen after login. It shows the stored user's nickname, and tapping the nickname opens
 * ProfileActivity.
 */
package tw.com.pelnovan.IPCamViewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.galsato.cardv.R;

import sz.floody.app.global.LoginUserHelper;

/**
 * 登录后的主页: 显示用户昵称, 点击进入个人资料
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_list);
		TextView nickname = findViewById(R.id.nickname);
		// Needs a user already stored through LoginUserHelper.setLoginUser. The tests open this
		// screen from the intent that a successful login starts.
		nickname.setText(LoginUserHelper.getHelper().getUserInfo().nickName);
		nickname.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, ProfileActivity.class));
			}
		});
	}
}
