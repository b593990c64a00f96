/*
 * Clicks through the login, register, forget and profile screens against a real account server
 * process, one per test. Codes are read from the server's console with nextCode. Every network
 * step is awaited through the toast it produces, or through a started intent. The tests that log
 * in register the fixed MOBILE first, since each test gets its own server process.
 */
package tw.com.pelnovan.IPCamViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.galsato.cardv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sz.floody.app.global.LoginUserHelper;
import testing.AccountServer;
import testing.Wait;

/** The account screens, clicked as a user would, against the stand-in account server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Passes RegisterActivity.isMobile; the other numbers used in formChecksToastInsteadOfSending
     * are rejected.
     */
    private static final String MOBILE = "17712345678";
    @Rule
    public final AccountServer server = new AccountServer();

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks the view and waits for the toast that answers it. */
    private static String clickForToast(Activity screen, int id) {
        // The count is taken before the click, so an older toast is never taken as the answer.
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(id).performClick();
        // Waits, running the main looper, until a new toast appears; asynchronous replies arrive
        // this way.
        Wait.until(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asks for a code, which the form takes without a toast, and reads it off the server's console. */
    private String requestCode(Activity screen) throws Exception {
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(R.id.btn_code).performClick();
        // A failed local check toasts at once during the click. An unchanged count therefore shows
        // the mobile passed and the request was sent.
        assertEquals(shown, ShadowToast.shownToastCount());
        // Blocks on the server's console until it prints a code for MOBILE.
        return server.nextCode(MOBILE);
    }

    /** Opens the screen that the click on the view starts. */
    private static <T extends Activity> T open(Activity screen, int id, Class<T> type) {
        screen.findViewById(id).performClick();
        // Reads the intent the click started, checks its target class, and builds that screen from
        // the same intent.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void register(String pwd) throws Exception {
        // Reaches the register screen through the login screen's register link, as a user would.
        RegisterActivity register = open(loginScreen(), R.id.register, RegisterActivity.class);
        type(register, R.id.et_mobile, MOBILE);
        type(register, R.id.et_code, requestCode(register));
        type(register, R.id.et_pwd, pwd);
        type(register, R.id.et_pwd2, pwd);
        type(register, R.id.et_nickname, "小明");
        type(register, R.id.et_cartype, "轿车");
        type(register, R.id.et_carnum, "粤B12345");
        // The success toast comes after the server accepts the registration, and the screen must
        // then be finishing.
        assertEquals("注册成功,前往登陆页面", clickForToast(register, R.id.btn_regist));
        assertTrue(register.isFinishing());
    }

    private LoginActivity logIn(String pwd, String expectedToast) {
        LoginActivity login = loginScreen();
        type(login, R.id.et_login_mobile, MOBILE);
        type(login, R.id.et_login_pwd, pwd);
        // Any toast counts as the reply, so the expected text tells success from refusal.
        assertEquals(expectedToast, clickForToast(login, R.id.login_btn));
        return login;
    }

    @Test
    public void registersFromTheLoginScreenAndThenLogsIn() throws Exception {
        register("pass1");
        // A correct login closes the login screen.
        assertTrue(logIn("pass1", "登录成功").isFinishing());
    }

    @Test
    public void logsInAndRemembersTheUser() throws Exception {
        register("pass1");
        // A wrong password keeps the login screen open.
        assertFalse(logIn("wrong", "手机号或密码错误").isFinishing());
        LoginActivity login = logIn("pass1", "登录成功");
        // A successful login starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The logged-in user, with the car number given at registration, is held in
        // LoginUserHelper.
        assertEquals("粤B12345", LoginUserHelper.getHelper().getUserInfo().carNumber);
        SharedPreferences cache = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        // The "user" preferences keep the user as JSON under login_json, with nickName written as
        // a field of that name.
        assertTrue(cache.getString("login_json", "").contains("\"nickName\":\"小明\""));
        // No "password" entry is kept.
        assertFalse(cache.contains("password"));
        LoginActivity again = loginScreen();
        // A new login screen is filled with the remembered mobile, while the password field starts
        // empty.
        assertEquals(MOBILE, text(again, R.id.et_login_mobile));
        assertEquals("", text(again, R.id.et_login_pwd));
    }

    @Test
    public void resetsAForgottenPassword() throws Exception {
        register("pass1");
        ForgetActivity forget = open(loginScreen(), R.id.forget, ForgetActivity.class);
        type(forget, R.id.et_tel, MOBILE);
        // The code requested on the forget screen, read from the server's console.
        type(forget, R.id.et_code, requestCode(forget));
        type(forget, R.id.et_pwd, "pass2");
        assertEquals("密码已重置,前往登陆页面", clickForToast(forget, R.id.btn_set));
        assertTrue(forget.isFinishing());
        // After the reset, the old password is refused and only the new one is accepted.
        logIn("pass1", "手机号或密码错误");
        logIn("pass2", "登录成功");
    }

    @Test
    public void theProfileShowsTheLoggedInUser() throws Exception {
        register("pass1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(logIn("pass1", "登录成功")).getNextStartedActivity()).setup().get();
        assertEquals("小明", text(main, R.id.nickname));
        // Clicking the nickname opens ProfileActivity, whose fields must show the registered
        // mobile, nickname, car type and car number.
        ProfileActivity profile = open(main, R.id.nickname, ProfileActivity.class);
        assertEquals(MOBILE, text(profile, R.id.et_mobile));
        assertEquals("小明", text(profile, R.id.et_nickname));
        assertEquals("轿车", text(profile, R.id.et_cartype));
        assertEquals("粤B12345", text(profile, R.id.et_carnum));
    }

    @Test
    public void formChecksToastInsteadOfSending() {
        LoginActivity login = loginScreen();
        // With both fields empty, the mobile check runs first; after the mobile is filled, the
        // password check follows.
        assertEquals("请输入手机号", clickForToast(login, R.id.login_btn));
        type(login, R.id.et_login_mobile, MOBILE);
        assertEquals("请输入密码", clickForToast(login, R.id.login_btn));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // An 11-digit number that isMobile still rejects.
        type(register, R.id.et_mobile, "12345678901");
        assertEquals("手机号位输入或者格式有误", clickForToast(register, R.id.btn_code));
        // The required-fields check runs while fields are empty, before the password comparison.
        assertEquals("请输入必选的内容", clickForToast(register, R.id.btn_regist));
        for (int id : new int[] {R.id.et_mobile, R.id.et_code, R.id.et_pwd, R.id.et_nickname, R.id.et_cartype, R.id.et_carnum})
            type(register, id, "1");
        type(register, R.id.et_pwd2, "2");
        // Every required field is filled with "1" but the confirmation differs, so only the
        // mismatch remains.
        assertEquals("两次输入的密码不一致", clickForToast(register, R.id.btn_regist));

        ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        // A 10-digit number, one digit short, is rejected by isMobile.
        type(forget, R.id.et_tel, "1380013800");
        assertEquals("手机号位输入或者格式有误", clickForToast(forget, R.id.btn_code));
        assertEquals("请输入必选的内容", clickForToast(forget, R.id.btn_set));
        // No ProgressDialog was ever shown. FormHandler.onStart would show one, so none of these
        // clicks started a request.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
