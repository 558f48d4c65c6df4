/*
 * Drives the bus line search through the UI under Robolectric. setUp opens the main screen, picks
 * the "交通" menu, clicks its "公交" tab and waits until the line field is shown, so every test starts
 * on that form. find types a line name and presses the find button; a found line is read from the
 * result text view, and each other outcome is read through waitForToast. Stopping the rule's
 * server makes the next request fail.
 */
package com.welravio.app.digitalcity.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.welravio.app.digitalcity.AppRun;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The bus tab of the traffic menu finds a line by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class BusLineJobTest {
	/**
	 * JUnit makes a new test instance for each test, so each test gets its own rule and server;
	 * emptyUnknownAndFailed stops it part way through.
	 */
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();
	private MainActivity mMain;

	@Before
	public void setUp() throws Exception {
		mMain = AppRun.startMain();
		AppRun.clickLeftMenu(mMain, "交通");
		// The tab labels appear in the indicator only once the menu's pages are built, so the
		// label is waited for before it is clicked.
		AppRun.waitFor("the bus tab", () -> AppRun.findByText(mMain.findViewById(R.id.indicator), "公交") != null);
		AppRun.findByText(mMain.findViewById(R.id.indicator), "公交").performClick();
		AppRun.waitFor("the line field", () -> mMain.findViewById(R.id.content_line_et) != null
				&& mMain.findViewById(R.id.content_line_et).isShown());
	}

	private void find(String line) {
		((EditText) mMain.findViewById(R.id.content_line_et)).setText(line);
		mMain.findViewById(R.id.content_line_bt_find).performClick();
	}

	private void waitForToast(int text) throws Exception {
		final String toast = mMain.getString(text);
		// Only the latest toast is compared, and waitFor polls until it matches, so each step's
		// toast must replace the one before it.
		AppRun.waitFor("the toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aFoundLineShowsItsStops() throws Exception {
		find("102路");
		final TextView content = (TextView) mMain.findViewById(R.id.content_line_tv_content);
		AppRun.waitFor("the line", () -> content.getText().length() > 0);
		// The expected text is the line name, a blank line, then the stops joined by " - ", ending
		// in a newline.
		assertEquals("102路\n\n机场 - 高新区 - 人民广场\n", content.getText().toString());
	}

	/** An empty field, an unknown line and a failed request each give their toast. */
	@Test
	public void emptyUnknownAndFailed() throws Exception {
		find("");
		waitForToast(R.string.line_input);
		find("99路");
		waitForToast(R.string.no_this_line);
		// With the server stopped, the next lookup fails and gives the net_error toast, not
		// no_this_line.
		mServer.get().stop();
		find("1路");
		waitForToast(R.string.net_error);
	}
}
