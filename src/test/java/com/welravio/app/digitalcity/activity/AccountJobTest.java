/*
 * Drives the account screens end to end under Robolectric, against the server held by the rule.
 * Each test builds activities, types into fields and clicks buttons found by their label. It then
 * checks toasts, visible views, activity results and the values saved in PreferenceUtil. submit
 * clears toasts, clicks, and waits for either a toast or the screen finishing. mainScreen,
 * clickRow and backTo carry one MainActivity through the screens its right menu starts and back.
 * The preferences and the server are shared state: a sign-in writes the login flag, user id and
 * face URL that later steps and the main menu's sign-in row read.
 */
package com.welravio.app.digitalcity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.welravio.app.digitalcity.AppRun;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.StartActivity;
import com.welravio.app.digitalcity.bean.menu.MenuItem;
import com.welravio.app.digitalcity.common.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign in, register, recover a password, edit the profile and sign out, as a user runs them
 * against the stand-in server from the screens that start them.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
	/**
	 * Gives each test its server; mServer.get() is also read directly for the SMS code it issued
	 * to a phone.
	 */
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();
	/**
	 * Preferences of the Robolectric application, where the screens record the sign-in state that
	 * the assertions read.
	 */
	private PreferenceUtil mPref;

	@Before
	public void setUp() throws Exception {
		mPref = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int text) {
		// The button is searched for by its visible label anywhere in the window.
		View button = AppRun.findByText(activity.getWindow().getDecorView(), activity.getString(text));
		// A label missing from the screen fails here with its text instead of a
		// NullPointerException on the click.
		assertNotNull("no button " + activity.getString(text), button);
		button.performClick();
	}

	/** Clicks the button and returns the toast it ends in ("" when the screen finished instead). */
	private static String submit(final Activity activity, int text) throws Exception {
		// Reset first so the wait below sees only toasts caused by this click.
		ShadowToast.reset();
		click(activity, text);
		// Either outcome counts as the reply: an error toast, or the screen finishing with its
		// result.
		AppRun.waitFor("the reply", () -> activity.isFinishing() || ShadowToast.shownToastCount() > 0);
		// Finishing takes precedence, so a screen that toasted and then finished still yields "".
		return activity.isFinishing() ? "" : ShadowToast.getTextOfLatestToast();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Checks that the intent targets the expected activity before building it, so a wrong
		// navigation fails here rather than opening the wrong screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Types the phone, fetches its SMS code with the button under root and returns the code the
	 * server made, then a wrong one.
	 */
	private String[] fetchCode(Activity activity, View root, int phoneField, String phone) throws Exception {
		type(activity, phoneField, phone);
		ShadowToast.reset();
		AppRun.findByText(root, activity.getString(R.string.login_fetch_code)).performClick();
		// Waits for the fetch's toast; the next line requires it to be the code-sent message and
		// not an error.
		AppRun.waitFor("the code", () -> ShadowToast.shownToastCount() > 0);
		assertEquals(activity.getString(R.string.login_code_sent), ShadowToast.getTextOfLatestToast());
		// Reads the code the server recorded for this phone, so no SMS has to be received.
		String code = mServer.get().getSmsCode(phone);
		// The wrong code only has to differ from the real one: 000000, or 111111 when the real
		// code is 000000; a real 482913 gives {482913, 000000}.
		return new String[] { code, code.equals("000000") ? "111111" : "000000" };
	}

	/** Signs in on the login screen's form; it finishes with RESULT_OK. */
	private static void signIn(LoginActivity login, String name, String pwd) throws Exception {
		type(login, R.id.id_login_name, name);
		type(login, R.id.id_login_pwd, pwd);
		// An empty reply means the login screen finished instead of toasting an error.
		assertEquals("", submit(login, R.string.login_signin));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	/** The row of the main screen's RIGHT menu whose target has this title; -1 before the menu. */
	private static int row(MainActivity main, String target) {
		// The list lives inside the right menu container and is null until the menu has loaded,
		// hence the null check in the loop.
		ListView list = (ListView) main.findViewById(R.id.id_main_menu_right).findViewById(android.R.id.list);
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			// Matches the item's target view title, not the item's own title, because after
			// sign-in the item's title becomes the user name, as the alice assertions show.
			if (target.equals(((MenuItem) list.getAdapter().getItem(i)).getTargetView().getTitle())) {
				return i;
			}
		}
		return -1;
	}

	private static MenuItem loginItem(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.id_main_menu_right).findViewById(android.R.id.list);
		// Finds the sign-in row by its target title 登陆账号, which stays fixed while the item's title
		// and left icon follow the signed-in user.
		return (MenuItem) list.getAdapter().getItem(row(main, "登陆账号"));
	}

	/** Clicks the row and returns the screen it starts. */
	private static Intent clickRow(MainActivity main, String target) {
		ListView list = (ListView) main.findViewById(R.id.id_main_menu_right).findViewById(android.R.id.list);
		int row = row(main, target);
		// performItemClick needs a row view, so one is built from the adapter rather than relying
		// on the row being laid out.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// The intent the click started, or null if it started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	private static LoginActivity openLoginRow(MainActivity main) {
		return start(LoginActivity.class, clickRow(main, "登陆账号"));
	}

	private static ActivityController<MainActivity> mainScreen() throws Exception {
		final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// setup() returns before the menus arrive, so this polls until the 登陆账号 row exists and
		// later lookups never see -1.
		AppRun.waitFor("the menus", () -> row(main.get(), "登陆账号") >= 0);
		return main;
	}

	/** The main screen back on top after the screen it started returned this result. */
	private static void backTo(ActivityController<MainActivity> main, Activity from) {
		// Delivers the finished screen's result code to the main screen as the answer to the
		// request that started it.
		shadowOf(main.get()).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), null);
		// Cycling through restart and resume is what the later assertions rely on to see the
		// sign-in row refreshed.
		main.pause().stop().restart().resume();
	}

	@Test
	public void signInFromTheLoginRowThenNewFaceAndSignOut() throws Exception {
		ActivityController<MainActivity> mainRun = mainScreen();
		MainActivity main = mainRun.get();
		LoginActivity login = openLoginRow(main);
		// Signed out, the login screen opens on its sign-in form.
		assertEquals(View.VISIBLE, login.findViewById(R.id.id_login_signin_view).getVisibility());

		click(login, R.string.login_signin);
		// The toast is read straight after the click with no wait, so the empty-field check is
		// answered without the server.
		assertEquals(login.getString(R.string.login_input_name_pwd), ShadowToast.getTextOfLatestToast());
		type(login, R.id.id_login_name, "alice");
		type(login, R.id.id_login_pwd, "alice999");
		// A wrong password is rejected with the server's message and leaves the login flag false.
		assertEquals("用户名或密码错误", submit(login, R.string.login_signin));
		assertFalse(mPref.getBoolean("preference_key_is_login"));

		((CheckBox) login.findViewById(R.id.id_login_remember_pwd)).setChecked(true);
		// Remember-password is ticked just before this sign-in; the last block of the test depends
		// on it.
		signIn(login, "alice", "alice123");
		assertTrue(mPref.getBoolean("preference_key_is_login"));
		assertEquals("u1", mPref.getString("preference_user_id"));
		assertEquals("head1.png", mPref.getString("preference_users_face_url"));
		backTo(mainRun, login);
		assertEquals("alice", loginItem(main).getTitle());
		assertEquals("head1.png", loginItem(main).getLeftIcon());

		// signed in, the row opens the profile; a picked picture becomes the face
		login = openLoginRow(main);
		// Signed in, the same row leads to the profile view instead of the sign-in form.
		assertEquals(View.VISIBLE, login.findViewById(R.id.id_login_profile_view).getVisibility());
		click(login, R.string.login_face_gallery);
		// The gallery button starts a pick intent, which the test answers itself with a file it
		// writes.
		Intent pick = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File png = new File(login.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(png);
		// An 8x8 bitmap saved as PNG gives the pick result a real, decodable image file.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Answers the pick as a gallery would: RESULT_OK with the file's URI as data.
		shadowOf(login).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// The face URL changes only after the server replies, so the test polls the preference
		// instead of sleeping.
		AppRun.waitFor("the new face", () -> !"head1.png".equals(mPref.getString("preference_users_face_url")));
		String face = mPref.getString("preference_users_face_url");
		// The face the server assigns starts with "up", unlike the head1.png set at sign-in.
		assertTrue(face, face.startsWith("up"));
		assertTrue(mPref.getBoolean("preference_users_face_is_changed"));
		backTo(mainRun, login);
		assertEquals(face, loginItem(main).getLeftIcon());
		// The changed flag, set with the new face, is cleared once the main screen's row has
		// picked it up.
		AppRun.waitFor("the row to reload the face", () -> !mPref.getBoolean("preference_users_face_is_changed"));

		login = openLoginRow(main);
		// Sign-out is checked right after the click with no wait, so it takes effect without a
		// server reply.
		click(login, R.string.login_logout);
		assertFalse(mPref.getBoolean("preference_key_is_login"));
		assertEquals("", mPref.getString("preference_user_id"));
		assertEquals(View.VISIBLE, login.findViewById(R.id.id_login_signin_view).getVisibility());
		backTo(mainRun, login);
		// Signed out, the row's title falls back to its target's title.
		assertEquals("登陆账号", loginItem(main).getTitle());

		// remember password fills the form next time
		login = openLoginRow(main);
		// Filled in from the remembered credentials; signing out did not clear them.
		assertEquals("alice", ((EditText) login.findViewById(R.id.id_login_name)).getText().toString());
		assertEquals("alice123", ((EditText) login.findViewById(R.id.id_login_pwd)).getText().toString());
	}

	@Test
	public void registerFromTheHelpPagesSignsInAndGoesOnToTheMainScreen() throws Exception {
		// Starts at the splash screen, whose help pages arrive asynchronously; the register button
		// is on the last page.
		final StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		final ViewPager pager = (ViewPager) splash.findViewById(R.id.id_start_launcher_pager);
		AppRun.waitFor("the help pages", () -> pager.getAdapter() != null);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		click(splash, R.string.regist);
		RegisterActivity register = start(RegisterActivity.class, shadowOf(splash).getNextStartedActivity());

		// A code fetch with no phone, and a submit with empty fields, each toast at once without
		// waiting.
		click(register, R.string.login_fetch_code);
		assertEquals(register.getString(R.string.login_input_phone), ShadowToast.getTextOfLatestToast());
		click(register, R.string.register_submit);
		assertEquals(register.getString(R.string.register_input_all), ShadowToast.getTextOfLatestToast());
		String phone = "13900000009";
		String[] code = fetchCode(register, register.getWindow().getDecorView(), R.id.id_register_phone, phone);
		type(register, R.id.id_register_name, "bob");
		type(register, R.id.id_register_pwd, "dave123");
		type(register, R.id.id_register_code, code[1]);
		// A wrong code fails first; the right code then meets a taken name, so each server check
		// is seen on its own.
		assertEquals("验证码错误", submit(register, R.string.register_submit));
		type(register, R.id.id_register_code, code[0]);
		assertEquals("用户名已被使用", submit(register, R.string.register_submit));

		type(register, R.id.id_register_name, "dave");
		// With a free name the screen finishes with RESULT_OK and the new user is signed in.
		assertEquals("", submit(register, R.string.register_submit));
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertTrue(mPref.getBoolean("preference_key_is_login"));
		assertEquals("dave", mPref.getString("preference_user_name"));
		assertEquals(phone, mPref.getString("preference_users_phone"));

		// Handing the result back makes the splash screen start the main screen and finish.
		shadowOf(splash).receiveResult(register.getIntent(), Activity.RESULT_OK, null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void forgotPasswordSetsANewOneWithACheckedCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.string.login_forgot_pwd);
		assertEquals(View.VISIBLE, login.findViewById(R.id.id_login_forgot_view).getVisibility());
		click(login, R.string.login_reset_pwd);
		assertEquals(login.getString(R.string.login_input_phone_code_pwd), ShadowToast.getTextOfLatestToast());

		// Searching only under the forgot-password view picks that view's code button.
		String[] code = fetchCode(login, login.findViewById(R.id.id_login_forgot_view),
				R.id.id_login_forgot_phone, "13800000003");
		type(login, R.id.id_login_forgot_code, code[1]);
		type(login, R.id.id_login_forgot_pwd, "carol456");
		assertEquals("验证码错误", submit(login, R.string.login_reset_pwd));
		type(login, R.id.id_login_forgot_code, code[0]);
		// After the reset the screen toasts success and switches back to its sign-in view.
		assertEquals(login.getString(R.string.login_pwd_reset), submit(login, R.string.login_reset_pwd));
		assertEquals(View.VISIBLE, login.findViewById(R.id.id_login_signin_view).getVisibility());

		type(login, R.id.id_login_name, "carol");
		type(login, R.id.id_login_pwd, "carol123");
		// The old password no longer works, while the new one signs in.
		assertEquals("用户名或密码错误", submit(login, R.string.login_signin));
		signIn(login, "carol", "carol456");
	}

	@Test
	public void profileSavesOneFieldOrSeveral() throws Exception {
		// Signs bob in on one login screen; a second one built afterwards opens on a profile
		// filled from his account.
		signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "bob", "bob123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("bob@example.com",
				((EditText) login.findViewById(R.id.id_login_profile_email)).getText().toString());
		// Saving with nothing changed gives the nothing-changed toast.
		assertEquals(login.getString(R.string.login_nothing_changed), submit(login, R.string.login_save));

		type(login, R.id.id_login_profile_name, "carol");
		assertEquals("用户名已被使用", submit(login, R.string.login_save));
		// The name is put back so that the phone is the only change in the next save.
		type(login, R.id.id_login_profile_name, "bob");

		// a new phone alone, with its SMS code
		String phone = "13900000077";
		type(login, R.id.id_login_profile_phone, phone);
		// A new phone needs its SMS code, so saving without one is refused.
		assertEquals(login.getString(R.string.login_input_code), submit(login, R.string.login_save));
		String[] code = fetchCode(login, login.findViewById(R.id.id_login_profile_view), R.id.id_login_profile_phone, phone);
		type(login, R.id.id_login_profile_code, code[1]);
		assertEquals("验证码错误", submit(login, R.string.login_save));
		type(login, R.id.id_login_profile_code, code[0]);
		assertEquals(login.getString(R.string.login_saved), submit(login, R.string.login_save));
		assertEquals(phone, mPref.getString("preference_users_phone"));
		// A successful save empties the code field.
		assertEquals("", ((EditText) login.findViewById(R.id.id_login_profile_code)).getText().toString());

		type(login, R.id.id_login_profile_name, "robert");
		type(login, R.id.id_login_profile_email, "robert@city.example");
		type(login, R.id.id_login_profile_pwd, "robert1");
		// Name, email and password change together in one save.
		assertEquals(login.getString(R.string.login_saved), submit(login, R.string.login_save));
		assertEquals("robert", mPref.getString("preference_user_name"));
		assertEquals("robert@city.example", mPref.getString("preference_users_email"));
		assertEquals("", ((EditText) login.findViewById(R.id.id_login_profile_pwd)).getText().toString());
		click(login, R.string.login_logout);
		// Signing in again with the new name and password shows the password change reached the
		// server.
		signIn(login, "robert", "robert1");
		assertNotEquals("", mPref.getString("preference_user_id"));
	}

	@Test
	public void forcedSignInLetsTheScreenGoOnWithTheUsersPages() throws Exception {
		// The favorites row needs a signed-in user, so its screen starts the login screen first.
		Intent favorites = clickRow(mainScreen().get(), "我的收藏");
		final SlideContentActivity slide = start(SlideContentActivity.class, favorites);
		LoginActivity login = start(LoginActivity.class, shadowOf(slide).getNextStartedActivity());
		signIn(login, "alice", "alice123");
		// Once the login result comes back, the same page goes on to load alice's favorites
		// without being reopened.
		shadowOf(slide).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
		AppRun.waitFor("alice's favorites", () -> AppRun.screenText(slide).contains("地铁三号线开通试运营"));
	}
}
