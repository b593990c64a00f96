/*
 * Shows the splash image for about 3.5 seconds of foreground time. It then routes to MainActivity
 * when saved login JSON exists, or to LoginActivity otherwise. A background thread counts time in
 * 100 ms steps only while the activity is not paused, and onDestroy ends the wait early. The
 * thread starts only on a fresh launch, not on recreation with saved state.
 */
package tw.com.pelnovan.IPCamViewer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.galsato.cardv.R;

import org.videolan.libvlc.LibVlcException;

import sz.floody.app.entity.CommonUser;
import sz.floody.app.global.LoginUserHelper;

public class Splash extends Activity {

    private long ms = 0;
    private long splashTime = 3500; 
    private boolean splashActive = true;
    private boolean paused = false;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.splash);

		if(savedInstanceState == null){
			ImageView logo = findViewById(R.id.title);
			logo.setAlpha(1.0f);
			
			// thread for displaying the SplashScreen
	        Thread mythread = new Thread() {
				@Override
	            public void run() {
					try {
						// With splashTime at 3500, the loop needs 35 unpaused ticks. While paused
						// it keeps sleeping without counting.
						while (splashActive && ms < splashTime) {
							if(!paused)
								ms += 100;
							sleep(100);
						}
					} catch(Exception e) {
					} finally {
						// Routing sits in finally, so an interrupted sleep still leads on. It is
						// skipped once the activity is finishing.
						if (isFinishing())
							return;
						SharedPreferences cache = getSharedPreferences("user", MODE_PRIVATE);
						String loginJson = cache.getString("login_json", "");
						if (loginJson != null && !loginJson.equals("")) {
							//直接登录
							Intent intent = new Intent(Splash.this, MainActivity.class);
							startActivity(intent);
							CommonUser user = JSONObject.parseObject(loginJson, CommonUser.class);
							LoginUserHelper.getHelper().setLoginUser(user);
						} else {
							Intent intent = new Intent(Splash.this, LoginActivity.class);
							startActivity(intent);
						}
						finish();
					}
	            }
	        };
	        mythread.start();
		}
		
		try {
			// Any LibVlcException from this call is only printed; the splash continues either way.
			org.videolan.vlc.Util.getLibVlcInstance();
		} catch (LibVlcException e) {
			e.printStackTrace();
		}
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        splashActive = false;
    }
}
