/*
 * Robolectric tests of the sign-in entry screen, the in-app WebView, the LinkTextBuilder helper
 * and the first-run layout, text and image views. The WebView test runs a local HttpServer and
 * uses fetch() to replay each recorded load, since the shadow WebView makes no requests itself.
 * target() is shared with FirstRunTest and consumes the next started intent.
 */
package com.ralbetra.browser.via;

import static com.ralbetra.browser.via.FirstRunTest.target;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.*;
import android.view.accessibility.*;
import android.webkit.WebView;
import android.widget.*;
import com.ralbetra.browser.R;
import com.ralbetra.browser.via.firstrun.*;
import com.ralbetra.browser.via.text.*;
import com.ralbetra.browser.via.text.LinkTextBuilder.LinkTarget;
import com.sun.net.httpserver.HttpServer;
import java.net.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ViaScreensTest {

	@Test
	public void entryScreenOpensLoginAndClosesWhenSignedIn() {
		// Starting the screen records in the default preferences that the user wants to log in,
		// and a back press stores false; each read uses a default opposite to the expected value,
		// so only a real write can pass.
		ActivityController<LogInSignUpActivity> c = Robolectric.buildActivity(LogInSignUpActivity.class).setup();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c.get());
		assertTrue(prefs.getBoolean("WantsToLogIn", false));
		c.get().findViewById(R.id.Login_main).performClick();
		assertEquals(LoginActivity.class.getName(), target(c.get()));
		c.get().onBackPressed();
		assertFalse(prefs.getBoolean("WantsToLogIn", true));

		// A stored user email counts as signed in, so on the next resume the screen finishes
		// itself.
		c = Robolectric.buildActivity(LogInSignUpActivity.class).setup();
		prefs.edit().putString("user_email", "ann@example.com").commit();
		c.pause().resume();
		assertTrue(c.get().isFinishing());
	}

	// Robolectric's WebView does not fetch: this sends its last recorded load to the server.
	static void fetch(ShadowWebView s) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(s.getLastLoadedUrl()).openConnection();
		// Copies the headers the WebView was given onto the real request, so the server sees what
		// the load would send.
		s.getLastAdditionalHttpHeaders().forEach(c::setRequestProperty);
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void webviewSendsIsMobileOnEveryLoad() throws Exception {
		List<String> seen = new ArrayList<>();
		// Port 0 takes any free port. The handler records each request's path with its IsMobile
		// header and replies 200 with no body (length -1).
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			seen.add(ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("IsMobile"));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			Activity a = Robolectric.buildActivity(WebviewActivity.class, new Intent().putExtra("url", base + "/page")).setup().get();
			WebView w = a.findViewById(R.id.webView);
			fetch(shadowOf(w));
			// Returning true means the client loads the link itself with the same headers, instead
			// of leaving it to the WebView; the second fetch replays that load.
			assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, base + "/link"));
			fetch(shadowOf(w));
		} finally {
			// Stopped in finally, so the port is freed even when an assertion fails.
			server.stop(0);
		}
		assertEquals(Arrays.asList("/page true", "/link true"), seen);
	}

	static SpannableString links(int[] clicked, String text) {
		// Builds text with two marker pairs: clicking an A span writes 1 and clicking a B span
		// writes 2 into the one-element array, which the lambdas can change where a local int
		// could not be.
		return LinkTextBuilder.build(text, new LinkTarget("<A>", "</A>", v -> clicked[0] = 1), new LinkTarget("<B>", "</B>", v -> clicked[0] = 2));
	}

	@Test
	public void linkTextBuilderTurnsMarkersIntoSpans() {
		int[] clicked = {0};
		SpannableString s = links(clicked, "a <B>bb</B> c <A>d</A>");
		// The markers are removed from the text, so a <B>bb</B> c <A>d</A> becomes a bb c d.
		assertEquals("a bb c d", s.toString());
		ClickableSpan[] spans = s.getSpans(0, s.length(), ClickableSpan.class);
		// getSpans lists A's span first even though B's text comes earlier, so spans[1] is B's
		// span and its click writes 2.
		assertEquals("d", s.subSequence(s.getSpanStart(spans[0]), s.getSpanEnd(spans[0])).toString());
		spans[1].onClick(null);
		assertEquals(2, clicked[0]);
		// An opening marker without its closing one is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> links(clicked, "<A>x</A> <B>y"));
	}

	@Test
	public void firstRunViewColumnsByWidthAndShape() {
		Activity a = Robolectric.setupActivity(FirstScreenActivity.class);
		View root = (View) a.findViewById(R.id.fre_main_layout).getParent();
		LinearLayout row = a.findViewById(R.id.fre_image_and_content);
		// w is twice the carousel width. A size w wide and w−1 tall gives 0
		// (LinearLayout.HORIZONTAL). A size w−1 wide gives 1 (VERTICAL), even when it is far wider
		// than tall. A size of w by w gives VERTICAL. So a side-by-side row needs a width of at
		// least w and more width than height.
		int w = (int) (2 * a.getResources().getDimension(R.dimen.signin_image_carousel_width));
		for (int[] size : new int[][] {{w, w - 1, 0}, {w - 1, 10, 1}, {w, w, 1}}) {
			// Exact measure specs on the activity's root make the layout choose its orientation
			// for that size.
			root.measure(View.MeasureSpec.makeMeasureSpec(size[0], View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(size[1], View.MeasureSpec.EXACTLY));
			assertEquals(size[2], row.getOrientation());
		}
	}

	@Test
	public void textViewsWithSpansAndLeading() {
		Activity a = Robolectric.setupActivity(LastScreenActivity.class);
		TextView t = a.findViewById(R.id.a1_textview);
		float leading = a.getResources().getDimension(R.dimen.fre_leading);
		// The extra line spacing is the leading minus the font's own spacing, so lines end up
		// fre_leading apart; 0.01 allows for rounding.
		assertEquals(leading - t.getPaint().getFontSpacing(), t.getLineSpacingExtra(), 0.01f);

		// With touch exploration on, an accessibility click on text with one link follows that
		// link directly, here opening WebviewActivity.
		shadowOf((AccessibilityManager) a.getSystemService(Context.ACCESSIBILITY_SERVICE)).setTouchExplorationEnabled(true);
		t.setVisibility(View.VISIBLE);
		t.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null);
		assertEquals(WebviewActivity.class.getName(), target(a));
		int[] clicked = {0};
		// With two links, the click instead shows a popup menu listing the link texts in span
		// order; choosing item 0 runs A's click.
		t.setText(links(clicked, "<A>one</A> <B>two</B>"));
		t.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null);
		Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		assertEquals("two", menu.getItem(1).getTitle().toString());
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
		assertEquals(1, clicked[0]);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void circularImageViewDrawsRingedCircle() {
		Activity a = Robolectric.setupActivity(MangoFirstRunExplanationOverNActivity.class);
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		a.findViewById(R.id.image).draw(new Canvas(b));
		// The corner is transparent, the center is filled with the orange color, and a pixel near
		// the top edge, in the ring, has more green than red.
		assertEquals(0, Color.alpha(b.getPixel(1, 1)));
		assertEquals(a.getColor(R.color.orange), b.getPixel(50, 50));
		assertTrue(Color.green(b.getPixel(50, 5)) > Color.red(b.getPixel(50, 5)));
	}
}
