/*
 * Holds the logged-in user for the whole process; it is null until setLoginUser is called.
 */
package sz.floody.app.global;

import sz.floody.app.entity.CommonUser;

/**
 * 保存当前登录的用户
 */
public class LoginUserHelper {
	private static final LoginUserHelper helper = new LoginUserHelper();
	/**
	 * volatile, so a user set on one thread is seen by reads on other threads.
	 */
	private volatile CommonUser loginUser;

	public static LoginUserHelper getHelper() {
		return helper;
	}

	public void setLoginUser(CommonUser user) {
		loginUser = user;
	}

	public CommonUser getUserInfo() {
		return loginUser;
	}
}
