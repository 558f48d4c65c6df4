/*
 * Exercises the shop and offer detail screen under Robolectric against the rule's server, signed
 * in as "u1". open builds the screen from an intent that carries an item id and the "life" menu
 * id, then waits until the name shows, because the details arrive asynchronously. comment sets the
 * stars and text, presses send and waits for the count text. Tests check the shown fields and the
 * intents started for the image browser, phone call, route and all-comments screens. They also
 * check likes stored in preferences under the user and item id, the rating recomputed after
 * comments, and a reply that reports success but carries no content.
 */
package com.welravio.app.digitalcity.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.sun.net.httpserver.HttpServer;
import com.welravio.app.digitalcity.AppRun;
import com.welravio.app.digitalcity.R;
import com.welravio.app.digitalcity.activity.route.RouteActivity;
import com.welravio.app.digitalcity.api.ConfigManager;
import com.welravio.app.digitalcity.api.GetGPS;
import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.common.PreferenceUtil;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A shop or an offer of the life page against the stand-in server: its details, call, map, like
 * and a rated comment; the zero-star warning, no stored fix, the "more" row and an offer's prices.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryCommodityJobTest {
	@Rule
	public final AppRun.ServerRule mServer = new AppRun.ServerRule();
	/**
	 * The app's preferences, used to seed stored coordinates and to read the like flags.
	 */
	private PreferenceUtil mPrefs;

	@Before
	public void setUp() throws Exception {
		mPrefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		// Signing in before each test makes the like key for item c1 "u1c1_like".
		AppRun.signIn("u1");
	}

	/**
	 * Throws ClassCastException if the view with that id is not a TextView.
	 */
	private static String text(SummaryCommodityActivity shop, int id) {
		return ((TextView) shop.findViewById(id)).getText().toString();
	}

	private static SummaryCommodityActivity open(String id, String name) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SummaryCommodityActivity.class);
		intent.putExtra("INTENT_KEY_PARAM", id);
		intent.putExtra("INTENT_KEY_MENU_ID", "life");
		return open(intent, name);
	}

	private static SummaryCommodityActivity open(Intent intent, String name) throws Exception {
		SummaryCommodityActivity shop = Robolectric.buildActivity(SummaryCommodityActivity.class, intent).setup().get();
		// The later assertions need the loaded details; the name appearing marks that the reply
		// has been applied.
		AppRun.waitFor(name, () -> text(shop, R.id.summary_commodity_name).equals(name));
		return shop;
	}

	/** Rates, types and sends a comment; waits for the new count. */
	private static void comment(SummaryCommodityActivity shop, int stars, String words, String count) throws Exception {
		((RatingBar) shop.findViewById(R.id.summary_ratingBar)).setRating(stars);
		((EditText) shop.findViewById(R.id.summary_news_input_et)).setText(words);
		shop.findViewById(R.id.summary_news_send_tv).performClick();
		// The count text includes its suffix, e.g. "3 跟贴"; passing "" waits until it is empty.
		AppRun.waitFor(count, () -> text(shop, R.id.summary_commodity_followcount_tv).equals(count));
	}

	@Test
	public void shopFromLifePageShowsCallsMapsLikesAndRates() throws Exception {
		// The stored coordinates serve as the user's position: against the shop at 30.6601,
		// 104.0721 the latitude gap of 0.0101° is about 1.12 km and the longitude gap of 0.0021°
		// about 0.20 km, about 1.14 km in all, shown as "1.1km".
		mPrefs.setString("preference_gps_lat", "30.6500");
		mPrefs.setString("preference_gps_lon", "104.0700");
		MainActivity main = AppRun.startMain();
		AppRun.clickLeftMenu(main, "生活");
		AppRun.waitFor("the shops", () -> AppRun.screenText(main).contains("老街面馆"));
		View row = AppRun.findByText(main.getWindow().getDecorView(), "老街面馆");
		// Climbs from the matched text view to the row that is a direct child of the ListView,
		// which performItemClick needs.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView shops = (ListView) row.getParent();
		shops.performItemClick(row, shops.getPositionForView(row), 0);
		SummaryCommodityActivity shop = open(shadowOf(main).getNextStartedActivity(), "老街面馆");

		assertEquals("人均25元", text(shop, R.id.summary_commodity_summary));
		assertEquals("三十年老店，招牌牛肉面。", text(shop, R.id.summary_commodity_business_summary_content));
		assertEquals("城区东路10号", text(shop, R.id.summary_commodity_contact_address));
		assertEquals("1.1km", text(shop, R.id.summary_commodity_contact_address_distance));
		assertEquals("028-88000001", text(shop, R.id.summary_commodity_contact_phone));
		assertEquals("无限期", text(shop, R.id.summary_commodity_date));
		// The price is shown with a yen sign; a shop has no market price, so that view is gone.
		assertEquals("\u00A525.0", text(shop, R.id.summary_commodity_price));
		assertEquals(View.GONE, shop.findViewById(R.id.summary_commodity_normal_price).getVisibility());
		// The two seeded comments rated 5 and 3, so the average is 4.
		assertEquals(4f, ((RatingBar) shop.findViewById(R.id.summary_commodity_ratingBar)).getRating(), 0f);
		assertEquals("1", text(shop, R.id.summary_commodity_clickcount));
		assertEquals("2", text(shop, R.id.summary_commodity_followcount_tv));
		// The "more" row stays hidden while there are no more than five comments.
		assertEquals(View.GONE, shop.findViewById(R.id.summary_commodity_followmore_layout).getVisibility());
		View activities = shop.findViewById(R.id.summary_commodity_activity_summary);
		assertEquals(View.VISIBLE, activities.getVisibility());
		// The activity strip fills in later than the details.
		AppRun.waitFor("the activity strip", () -> AppRun.findByText(activities, "会员日") != null);

		// the image gallery opens the browser at the page shown
		ViewPager gallery = (ViewPager) shop.findViewById(R.id.sumary_commodity_image_gallery)
				.findViewById(R.id.id_content_viewpage);
		// Jumps to page 1 without smooth scrolling, so the pager settles at once.
		gallery.setCurrentItem(1, false);
		// Although child 0 is clicked, the intent carries position 1, the pager's current item.
		gallery.getChildAt(0).performClick();
		Intent images = shadowOf(shop).getNextStartedActivity();
		assertEquals(ImageBrowerActivity.class.getName(), images.getComponent().getClassName());
		assertArrayEquals(new String[] { "shop.png", "news.png" }, images.getStringArrayExtra("INTENT_KEY_PARAM"));
		assertEquals(1, images.getIntExtra("INTENT_KEY_GALLERY_POSITION", -1));

		// the phone row asks, then calls
		shop.findViewById(R.id.summary_commodity_contact_layout).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The call waits for confirmation, so nothing has been started yet.
		assertNull(shadowOf(shop).getNextStartedActivity());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("the call", () -> !ask.isShowing());
		Intent call = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:028-88000001", call.getDataString());

		shop.findViewById(R.id.summary_commodity_address_layout).performClick();
		Intent route = shadowOf(shop).getNextStartedActivity();
		assertEquals(RouteActivity.class.getName(), route.getComponent().getClassName());
		// The route screen gets the shop's coordinates as string extras.
		assertEquals("30.6601", route.getStringExtra("latitude"));
		assertEquals("104.0721", route.getStringExtra("longitude"));
		// the map screen waits for a fix (none in a new process), then shows the distance
		GetGPS.getInstance(shop).destroy();
		RouteActivity map = Robolectric.buildActivity(RouteActivity.class, route).setup().get();
		TextView distance = (TextView) map.findViewById(R.id.id_route_distance);
		assertEquals(map.getString(R.string.positioning), distance.getText().toString());
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.65);
		fix.setLongitude(104.07);
		// The simulated location matches the stored one, so the distance again comes out at
		// "1.1km".
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		AppRun.waitFor("the distance", () -> "1.1km".equals(distance.getText().toString()));

		shop.findViewById(R.id.summary_news_like_tv).performClick();
		// The like is saved under user id plus item id plus "_like".
		AppRun.waitFor("the like", () -> mPrefs.getBoolean("u1c1_like"));

		// stars 5 and 3 before, 1 now: the rating falls to 3
		comment(shop, 1, "汤太咸", "3 跟贴");
		// (5 + 3 + 1) / 3 = 3.
		assertEquals(3f, ((RatingBar) shop.findViewById(R.id.summary_commodity_ratingBar)).getRating(), 0f);
		ListView follows = (ListView) shop.findViewById(R.id.summary_commodity_hotfollow_listview);
		// The newest comment is the first row.
		assertEquals("汤太咸", ((FollowItem) follows.getAdapter().getItem(0)).getContent());
		// A successful send clears the input.
		assertEquals("", ((EditText) shop.findViewById(R.id.summary_news_input_et)).getText().toString());
	}

	@Test
	public void zeroStarsWarnOnceNoFixNoDistanceMoreRowPastFive() throws Exception {
		SummaryCommodityActivity shop = open("c1", "老街面馆");
		// No coordinates are stored in this test, so the distance stays empty.
		assertEquals("", text(shop, R.id.summary_commodity_contact_address_distance));

		((EditText) shop.findViewById(R.id.summary_news_input_et)).setText("还行");
		shop.findViewById(R.id.summary_news_send_tv).performClick();
		// The first send with zero stars only shows this toast and sends nothing.
		assertEquals("星级评价为0 ？", ShadowToast.getTextOfLatestToast());
		// the second send goes with no star, and is the only one sent
		comment(shop, 0, "还行", "3 跟贴");
		// Each send raises the count by one: 3, 4, 5, 6.
		comment(shop, 4, "不错", "4 跟贴");
		comment(shop, 4, "再来", "5 跟贴");
		comment(shop, 4, "好", "6 跟贴");

		SummaryCommodityActivity again = open("c1", "老街面馆");
		View more = again.findViewById(R.id.summary_commodity_followmore_layout);
		// Reopened with six comments, the screen shows the "more" row.
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		Intent all = shadowOf(again).getNextStartedActivity();
		assertEquals(SummaryFollowActivity2.class.getName(), all.getComponent().getClassName());
		// The all-comments screen gets the item id under the same key.
		assertEquals("c1", all.getStringExtra("INTENT_KEY_PARAM"));
	}

	@Test
	public void aCommentAnsweredWithSuccessAndNoContentLeavesTheRating() throws Exception {
		// as after the splash: the screen fetches no config of its own, which could land after the one below
		mPrefs.setBoolean("preference_key_is_get_config", false);
		SummaryCommodityActivity shop = open("c1", "老街面馆");
		// th.jx.app points at a server that answers every request with success alone
		HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String url = "http://127.0.0.1:" + bare.getAddress().getPort() + "/";
		// The config maps the service id th.jx.app to this bare server, so comments go there.
		byte[] body = ("{\"status\":\"success\",\"base\":{\"services\":[{\"id\":\"th.jx.app\",\"url\":\"" + url
				+ "\"}]}}").getBytes(StandardCharsets.UTF_8);
		// Every path gets status 200 and the same body, so the comment reply is that success with
		// no content.
		bare.createContext("/", ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		bare.start();
		try {
			ConfigManager.instance().setCofnigUrl(url + "?json={}");
			Object[] loaded = new Object[1];
			// Loads the new config through a fresh queue; the callback records the result so the
			// test can wait for it.
			ConfigManager.instance().update(Volley.newRequestQueue(shop), r -> loaded[0] = r, null);
			AppRun.waitFor("the config", () -> loaded[0] != null);
			// Waits until the count text is empty.
			comment(shop, 2, "还行", "");
		} finally {
			// Stopping in finally frees the port even when a wait fails.
			bare.stop(0);
		}
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The reply carries no rating, so the rating stays at the seeded 4.
		assertEquals(4f, ((RatingBar) shop.findViewById(R.id.summary_commodity_ratingBar)).getRating(), 0f);
	}

	/** An offer: a market price struck through beside its price, a dated deadline, no pictures. */
	@Test
	public void offerShowsBothPricesAndItsDate() throws Exception {
		SummaryCommodityActivity offer = open("o1", "双人套餐");
		// An offer shows its own price and, unlike a shop, a market price.
		assertEquals("\u00A588.0", text(offer, R.id.summary_commodity_price));
		TextView market = (TextView) offer.findViewById(R.id.summary_commodity_normal_price);
		assertEquals("市场价格 \u00A5128.0 元", market.getText().toString());
		// getSpans(0, 1) finds spans that overlap the first character, so one StrikethroughSpan
		// there means the strike starts at the text's start.
		assertEquals(1, ((Spanned) market.getText()).getSpans(0, 1, StrikethroughSpan.class).length);
		assertEquals("2027-01-31", text(offer, R.id.summary_commodity_date));
		// This offer has no pictures or activities, so both sections are gone.
		assertEquals(View.GONE, offer.findViewById(R.id.sumary_commodity_image_gallery).getVisibility());
		assertEquals(View.GONE, offer.findViewById(R.id.summary_commodity_activity_summary).getVisibility());
	}
}
