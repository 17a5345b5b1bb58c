/*
 * Robolectric tests for the login, registration, password reminder, terms and user info screens,
 * covering each form's success path and its refusals in the order the form checks them. A refusal
 * must show its toast during the click and leave the activity open. A success must finish the
 * activity, and the tests then read the stored preferences, Constant.uid, the JPush alias and the
 * test server's user record. Refusals from the server are told apart from refusals in the app by
 * counting the matching request in the server log. The helpers at the end fill forms, click views
 * by their visible text and wait on text or on finishing.
 */
package com.ex.satinfo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ex.satinfo.AppTest;
import com.ex.satinfo.R;
import com.ex.satinfo.model.Constant;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends AppTest {

	@Test
	public void loginStoresUserRegistersAliasAndCloses() throws Exception {
		// Clearing the alias first makes the later check prove that this login set it.
		JPushInterface.alias = null;
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText name = (EditText) a.findViewById(R.id.login_username);
		EditText pass = (EditText) a.findViewById(R.id.login_password);
		// Focus hides a field's hint and losing focus brings it back: the name hint is empty while
		// focused and returns once the password field takes focus.
		name.requestFocus();
		assertEquals("", name.getHint().toString());
		pass.requestFocus();
		assertEquals("", pass.getHint().toString());
		assertEquals(a.getString(R.string.inputusername), name.getHint().toString());
		clickText(a, "忘记密码？");
		assertEquals(ReceivePwActivity.class.getName(), next(a).getComponent().getClassName());

		name.setText("test");
		pass.setText("123456");
		// Logging in as the seeded user "test" must give uid 1 and store the work unit and area
		// code 370202 in preferences.
		finished(a, R.id.login_login);
		assertEquals(a.getString(R.string.chenggong), ShadowToast.getTextOfLatestToast());
		assertTrue(Constant.isLogin(app));
		assertEquals("1", Constant.uid);
		assertEquals("1", JPushInterface.alias);
		assertEquals("test", prefs().getString("username", ""));
		assertEquals("青岛市科技局", prefs().getString("work", ""));
		assertEquals("370202", prefs().getString("area_code", ""));

		// On a fresh login screen, the register link opens RegisterActivity and finishes the login
		// screen.
		LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
		clickText(b, "注册新用户");
		assertEquals(RegisterActivity.class.getName(), next(b).getComponent().getClassName());
		assertTrue(b.isFinishing());
	}

	@Test
	public void loginRefusals() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText name = (EditText) a.findViewById(R.id.login_username);
		EditText pass = (EditText) a.findViewById(R.id.login_password);
		// An empty name, then an empty password, each give the fill-in toast. A lost network comes
		// next, and none of these three reaches the server.
		pass.setText("123456");
		refused(a, R.id.login_login, a.getString(R.string.wanshanxinxi));
		name.setText("test");
		pass.setText("");
		refused(a, R.id.login_login, a.getString(R.string.wanshanxinxi));
		pass.setText("1234567");
		// The active NetworkInfo is saved before offline() so the same one can be restored
		// afterwards.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		offline();
		refused(a, R.id.login_login, a.getString(R.string.wangluoyichang));
		shadowOf(cm).setActiveNetworkInfo(net);
		// The wrong password 1234567 gets the server's error toast from exactly one login.aspx
		// request, and the user stays logged out.
		click(a, R.id.login_login);
		waitForToast("用户名或密码错误");
		assertEquals(1, sent("login.aspx"));
		assertFalse(a.isFinishing());
		assertFalse(Constant.isLogin(app));
	}

	@Test
	public void registerLogsInNewUser() throws Exception {
		JPushInterface.alias = null;
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		final TextView address = (TextView) a.findViewById(R.id.address_text);
		// Once the area list has loaded, the address text reads 市南区.
		waitForText(address, "市南区");
		clickText(a, "《用户协议》");
		assertEquals(RegisterServiceTermsActivity.class.getName(), next(a).getComponent().getClassName());
		// The password holds +, &, = and %, so the server record shows whether it was sent intact.
		// Spinner index 2 maps to 黄岛区 and area code 370211.
		fillRegister(a, "新用户 A", "p+w&1=2%", "a.b@example.com", "370202199001011235");
		((Spinner) a.findViewById(R.id.spinner)).setSelection(2);
		waitForText(address, "黄岛区");
		// The new user gets uid 2 and is logged in, with the alias and preferences taken from the
		// registration.
		finished(a, R.id.register_register);
		assertEquals(a.getString(R.string.registersucess), ShadowToast.getTextOfLatestToast());
		assertEquals("2", Constant.uid);
		assertEquals("2", JPushInterface.alias);
		assertEquals("新用户 A", prefs().getString("username", ""));
		assertEquals("370211", prefs().getString("area_code", ""));
		assertEquals("青岛 某某公司", prefs().getString("work", ""));
		JSONObject u = server.user("2");
		assertEquals("p+w&1=2%", u.getString("password"));
		assertEquals("王五", u.getString("true_name"));
	}

	/** The checks in their order, each refusing until its field is put right; then a taken name. */
	@Test
	public void registerRefusals() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		waitForText((TextView) a.findViewById(R.id.address_text), "市南区");
		// The form starts wrong in five ways: the confirmation differs, work is empty, the email
		// has no @, the card has 17 characters and the agreement will be unticked. Each correction
		// below brings up the next refusal.
		fillRegister(a, "test", "123456", "test.example.com", "37020219900101123");
		((EditText) a.findViewById(R.id.register_password_sure)).setText("1234567");
		((EditText) a.findViewById(R.id.register_work)).setText("");
		TextView agree = (TextView) a.findViewById(R.id.bottom_text);
		// The agreement starts ticked; one click shows xieyi_icon_1 and unticks it.
		clickView(agree);
		assertEquals(R.drawable.xieyi_icon_1, drawableRes(agree));
		refused(a, R.id.register_register, a.getString(R.string.wanshanxinxi));
		((EditText) a.findViewById(R.id.register_work)).setText("单位");
		refused(a, R.id.register_register, a.getString(R.string.mimabutongyi));
		((EditText) a.findViewById(R.id.register_password_sure)).setText("123456");
		refused(a, R.id.register_register, "请输入正确的邮箱地址");
		((EditText) a.findViewById(R.id.register_email)).setText("t@example.com");
		refused(a, R.id.register_register, "请输入正确的身份证号");
		((EditText) a.findViewById(R.id.register_card)).setText("370202199001011234");
		refused(a, R.id.register_register, "请选中用户协议");
		clickView(agree);
		assertEquals(R.drawable.xieyi_icon, drawableRes(agree));
		// Every field passes now, so the taken name "test" is refused by the server after one
		// reg.aspx request.
		click(a, R.id.register_register);
		waitForToast("用户名已存在");
		assertEquals(1, sent("reg.aspx"));
		assertFalse(a.isFinishing());
		assertFalse(Constant.isLogin(app));
	}

	@Test
	public void reminderSentToKnownAddress() throws Exception {
		ReceivePwActivity a = Robolectric.buildActivity(ReceivePwActivity.class).setup().get();
		((EditText) a.findViewById(R.id.email)).setText("test@example.com");
		// A registered address is accepted by the server and the screen finishes.
		finished(a, R.id.login_login);
		assertEquals("已将密码发送到您的邮箱，请及时查收", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reminderRefusals() throws Exception {
		ReceivePwActivity a = Robolectric.buildActivity(ReceivePwActivity.class).setup().get();
		refused(a, R.id.login_login, "请填写邮箱");
		((EditText) a.findViewById(R.id.email)).setText("nobody+x@example.com");
		click(a, R.id.login_login);
		waitForToast("该邮箱未注册");
		assertEquals(1, sent("find_pwd.aspx"));
		assertTrue(server.requests().contains("find_pwd.aspx?{email=nobody+x@example.com}"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void termsShownUnderTopBar() throws Exception {
		RegisterServiceTermsActivity a = Robolectric.buildActivity(RegisterServiceTermsActivity.class).setup().get();
		View top = a.findViewById(R.id.top);
		TextView text = (TextView) a.findViewById(R.id.activity_u_r_t_text);
		assertEquals("用户协议", ((TextView) a.findViewById(R.id.top_text)).getText().toString());
		assertTrue(text.getText().toString().startsWith("注册服务条款"));
		// In window coordinates, the text's top must sit at or below the top bar's bottom edge. A
		// top bar of zero height fails the check.
		int[] t = new int[2], x = new int[2];
		top.getLocationInWindow(t);
		text.getLocationInWindow(x);
		assertTrue(top.getHeight() > 0 && x[1] >= t[1] + top.getHeight());
	}

	@Test
	public void userInfoShowsAndSavesChange() throws Exception {
		// Phone and card are read-only and work is editable. Spinner index 3 matches area code
		// 370212.
		UserInfoActivity a = userInfo("");
		assertEquals("test", ((TextView) a.findViewById(R.id.name)).getText().toString());
		EditText work = (EditText) a.findViewById(R.id.register_work);
		assertFalse(a.findViewById(R.id.register_phone).isFocusable());
		assertFalse(a.findViewById(R.id.register_card).isFocusable());
		assertTrue(work.isFocusable());
		assertEquals("370202199001011234", ((EditText) a.findViewById(R.id.register_card)).getText().toString());
		assertEquals(3, ((Spinner) a.findViewById(R.id.spinner)).getSelectedItemPosition());

		((EditText) a.findViewById(R.id.register_password)).setText("123456");
		((EditText) a.findViewById(R.id.new_password)).setText("Sea&Sky+1");
		((EditText) a.findViewById(R.id.new_password_sure)).setText("Sea&Sky+1");
		((EditText) a.findViewById(R.id.register_email)).setText("li.wei+kjt@qdio.ac.cn");
		((EditText) a.findViewById(R.id.register_realname)).setText("李四");
		work.setText("青岛 科技局");
		// Submitting must store the real name, work and area in preferences, and the new password
		// and email on the server, with &, + and dots kept as typed.
		finished(a, R.id.submit);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("李四", prefs().getString("realname", ""));
		assertEquals("青岛 科技局", prefs().getString("work", ""));
		assertEquals("370212", prefs().getString("area_code", ""));
		assertEquals("Sea&Sky+1", server.user("1").getString("password"));
		assertEquals("li.wei+kjt@qdio.ac.cn", server.user("1").getString("email"));
	}

	@Test
	public void userInfoRefusals() throws Exception {
		// The checks run in this order: empty email, empty current password, then a new password
		// with no matching confirmation. Only after these does the server reject the wrong current
		// password 000000, leaving 123456 stored.
		UserInfoActivity a = userInfo("青岛市科技局");
		EditText email = (EditText) a.findViewById(R.id.register_email);
		EditText current = (EditText) a.findViewById(R.id.register_password);
		email.setText("");
		current.setText("123456");
		refused(a, R.id.submit, a.getString(R.string.wanshanxinxi));
		email.setText("test@example.com");
		current.setText("");
		refused(a, R.id.submit, "请填写当前密码！");
		current.setText("000000");
		((EditText) a.findViewById(R.id.new_password)).setText("a");
		refused(a, R.id.submit, a.getString(R.string.mimabutongyi));
		((EditText) a.findViewById(R.id.new_password_sure)).setText("a");
		click(a, R.id.submit);
		waitForToast("原密码错误");
		assertEquals(1, sent("user_modify.aspx"));
		assertEquals("123456", server.user("1").getString("password"));
		assertFalse(a.isFinishing());
	}

	/** Submit before the area list has come (server stopped) asks for the missing field. */
	@Test
	public void userInfoWithoutAreaListAsksForIt() throws Exception {
		prefs().edit().putString("phone", "13800000000").putString("email", "test@example.com").putString("realname", "张三")
				.putString("card", "370202199001011234").putString("work", "单位").commit();
		login();
		// The server is stopped before the screen is built, so the area list never loads and the
		// form lacks an area even with every other field filled.
		server.stop();
		UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		((EditText) a.findViewById(R.id.register_password)).setText("123456");
		refused(a, R.id.submit, a.getString(R.string.wanshanxinxi));
	}

	@Test
	public void userInfoRedStyle() throws Exception {
		// Constant.STYLE is a static field set before the screen is built. The red theme then
		// shows in the scroll and button colours, the hint colour and two drawables.
		Constant.STYLE = Constant.RED;
		UserInfoActivity a = userInfo("青岛市科技局");
		assertEquals(Color.rgb(247, 247, 247), ((ColorDrawable) a.findViewById(R.id.scroll).getBackground()).getColor());
		assertEquals(Color.rgb(255, 76, 1), ((ColorDrawable) a.findViewById(R.id.submit).getBackground()).getColor());
		assertEquals(Color.rgb(254, 211, 177), ((EditText) a.findViewById(R.id.new_password)).getCurrentHintTextColor());
		assertEquals(R.drawable.xiala_icon_red,
				shadowOf(((ImageView) a.findViewById(R.id.spinner_img)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.userinfo_edittext_bg_red,
				shadowOf(a.findViewById(R.id.register_work).getBackground()).getCreatedFromResId());
	}

	/** The seeded user stored as login stores it, with work unit as given and area 崂山区 (index 3). */
	private UserInfoActivity userInfo(String work) throws Exception {
		// The server record and the preferences get the same area 370212 and work unit, so the
		// screen sees one consistent user. The wait on 崂山区 means the area list has loaded.
		server.user("1").put("area_code", "370212").put("workunit", work);
		prefs().edit().putString("phone", "13800000000").putString("email", "test@example.com")
				.putString("realname", "张三").putString("card", "370202199001011234")
				.putString("area_code", "370212").putString("work", work).commit();
		login();
		UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		waitForText((TextView) a.findViewById(R.id.address_text), "崂山区");
		return a;
	}

	/**
	 * Puts one password in both boxes and fixed phone, real name and work values in the rest.
	 * Callers change single fields afterwards.
	 */
	private static void fillRegister(Activity a, String name, String pass, String email, String card) {
		((EditText) a.findViewById(R.id.register_username)).setText(name);
		((EditText) a.findViewById(R.id.register_password)).setText(pass);
		((EditText) a.findViewById(R.id.register_password_sure)).setText(pass);
		((EditText) a.findViewById(R.id.register_phone)).setText("13900000001");
		((EditText) a.findViewById(R.id.register_email)).setText(email);
		((EditText) a.findViewById(R.id.register_realname)).setText("王五");
		((EditText) a.findViewById(R.id.register_card)).setText(card);
		((EditText) a.findViewById(R.id.register_work)).setText("青岛 某某公司");
	}

	/** Clicks and expects the form refused at once with this toast. */
	private static void refused(Activity a, int button, String toast) {
		// Resetting first makes the latest toast come from this click alone. There is no wait, so
		// the refusal has to happen during the click.
		ShadowToast.reset();
		click(a, button);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	/**
	 * Clicks, then polls until the activity is finishing. A request that never succeeds keeps the
	 * test waiting on this condition.
	 */
	private static void finished(final Activity a, int button) throws Exception {
		click(a, button);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/**
	 * Counts logged requests that start with the given file name, e.g. 1 after a single login.aspx
	 * call.
	 */
	private int sent(String file) {
		int n = 0;
		for (String r : server.requests())
			if (r.startsWith(file))
				n++;
		return n;
	}

	private static void waitForText(final TextView v, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(v.getText().toString());
			}
		});
	}

	/**
	 * Index 0 of the compound drawables is the left one, which holds the agreement tick.
	 */
	private static int drawableRes(TextView v) {
		return shadowOf(v.getCompoundDrawables()[0]).getCreatedFromResId();
	}

	/**
	 * performClick returns true only when a click listener ran, so a view without a handler fails
	 * here. Idling the main looper then runs any posted work.
	 */
	private static void clickView(View v) {
		assertTrue(v.performClick());
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void clickText(Activity a, String text) {
		clickView(find(a.getWindow().getDecorView(), text));
	}

	/**
	 * Searches depth-first in child order for a TextView whose whole text equals the string.
	 * Returns the first match, or null when there is none, in which case clickView throws.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}
}
