/*
 * Robolectric tests of the first-run activities: the consent screen, the default-browser screens
 * for newer and older releases, and the last screen that leads to the main or login activity.
 * Activities are set up with Robolectric and clicked through their views or the clickable spans in
 * their text. They are then checked by the intents they start, their view visibility and the
 * preferences they write. The helper next() pops started intents one at a time, so each test must
 * read them in the order the screen starts them.
 */
package com.ralbetra.browser.via;

import static android.provider.Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.*;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.*;
import com.ralbetra.browser.*;
import com.ralbetra.browser.R;
import com.ralbetra.browser.via.firstrun.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	/**
	 * Runs pending main-looper tasks first, so that starts posted to the main thread are recorded,
	 * then removes and returns the oldest recorded intent. With none left it returns null, and
	 * target() then throws.
	 */
	static Intent next(Activity a) {
		ShadowLooper.idleMainLooper();
		return shadowOf(a).getNextStartedActivity();
	}

	static String target(Activity a) {
		return next(a).getComponent().getClassName();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Runs the i-th ClickableSpan of the TextView's text as if tapped; the text must be Spanned
	 * and hold more than i spans.
	 */
	static void clickSpan(TextView t, int i) {
		((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class)[i].onClick(t);
	}

	@Test
	public void firstScreenNeedsConsentAndLinksOpenPages() {
		FirstScreenActivity a = Robolectric.setupActivity(FirstScreenActivity.class);
		CheckBox mango = a.findViewById(R.id.fre_mango_checkbox);
		// Neither consent box starts checked.
		assertFalse(mango.isChecked() || ((CheckBox) a.findViewById(R.id.send_report_checkbox)).isChecked());
		// Before acceptance the visible button is the disabled one, which only shows a toast.
		click(a, R.id.terms_accept_disabled);
		assertEquals(a.getString(R.string.fre_tos_not_accepted), ShadowToast.getTextOfLatestToast());
		// The checkbox label's first span opens the terms page in WebviewActivity, passing the
		// address as the url extra; the second span opens the privacy page.
		clickSpan(mango, 0);
		Intent page = next(a);
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("https://company.example/legal/terms", page.getStringExtra("url"));
		clickSpan(mango, 1);
		assertEquals("https://company.example/legal/privacy", next(a).getStringExtra("url"));

		// Checking the box swaps the disabled button for the working one; the report box may stay
		// unchecked.
		mango.performClick();
		assertEquals(GONE, a.findViewById(R.id.terms_accept_disabled).getVisibility());
		assertEquals(VISIBLE, a.findViewById(R.id.terms_accept).getVisibility());
		click(a, R.id.terms_accept);
		assertEquals(MangoFirstRunExplanationOverNActivity.class.getName(), target(a));
	}

	@Test
	public void defaultBrowserScreenFollowsDefaultState() {
		// Makes another package resolve http view intents, so the screen treats this app as not
		// the default browser: the change button shows and the off prompt is displayed.
		Intent http = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
		ResolveInfo other = new ResolveInfo();
		other.activityInfo = new ActivityInfo();
		other.activityInfo.packageName = "org.other.browser";
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addResolveInfoForIntent(http, other);

		ActivityController<MangoFirstRunExplanationOverNActivity> c =
				Robolectric.buildActivity(MangoFirstRunExplanationOverNActivity.class).setup();
		Activity a = c.get();
		TextView description = a.findViewById(R.id.change_description);
		View change = a.findViewById(R.id.change_button);
		assertEquals(VISIBLE, change.getVisibility());
		assertEquals(Html.fromHtml(a.getString(R.string.fre_mango_over_n_checkbox_prompt_off)).toString(), description.getText().toString());
		// Both the button and the image open the system default-apps settings.
		for (int id : new int[] {R.id.change_button, R.id.image}) {
			click(a, id);
			assertEquals(ACTION_MANAGE_DEFAULT_APPS_SETTINGS, next(a).getAction());
		}
		// While the app is not the default, Next asks first: the positive button opens
		// default-apps settings, and the negative one goes on to the last screen.
		click(a, R.id.next_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(ACTION_MANAGE_DEFAULT_APPS_SETTINGS, next(a).getAction());
		click(a, R.id.next_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(LastScreenActivity.class.getName(), target(a));

		// Removing the other browser and passing through pause and resume makes the screen check
		// again on resume. The button then hides, the on prompt shows, and Next goes straight to
		// the last screen with no dialog.
		pm.removeResolveInfosForIntent(http, "org.other.browser");
		c.pause().resume();
		assertEquals(GONE, change.getVisibility());
		assertEquals(Html.fromHtml(a.getString(R.string.fre_mango_over_n_checkbox_prompt_on)).toString(), description.getText().toString());
		click(a, R.id.next_button);
		assertEquals(LastScreenActivity.class.getName(), target(a));
	}

	@Test
	public void underNScreenGoesOnAndOpensSite() {
		Activity a = Robolectric.setupActivity(MangoFirstRunExplanationUnderNActivity.class);
		// The link opens the site in an external viewer through ACTION_VIEW with the address as
		// data, not through WebviewActivity.
		click(a, R.id.mango_open_link);
		Intent view = next(a);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.browser-study.example", view.getDataString());
		click(a, R.id.next_button);
		assertEquals(LastScreenActivity.class.getName(), target(a));
	}

	/**
	 * Checks one question's open or closed styling: text color, bold typeface (a null typeface
	 * counts as not bold) and the resource the arrow background was created from.
	 */
	static void assertQuestion(Activity a, TextView q, ImageView arrow, int color, boolean bold, int arrowRes) {
		assertEquals(a.getColor(color), q.getCurrentTextColor());
		assertEquals(bold, q.getTypeface() != null && q.getTypeface().getStyle() == Typeface.BOLD);
		assertEquals(arrowRes, shadowOf(arrow.getBackground()).getCreatedFromResId());
	}

	@Test
	public void lastScreenOpensOneAnswerAtATime() {
		Activity a = Robolectric.setupActivity(LastScreenActivity.class);
		TextView q1 = a.findViewById(R.id.q1_textview), a1 = a.findViewById(R.id.a1_textview);
		ImageView i1 = a.findViewById(R.id.i1_imageview);
		// Opening question 1 shows its answer and turns the question orange and bold with an up
		// arrow; the answer's link opens the company page in WebviewActivity.
		click(a, R.id.fre_question1_linearlayout);
		assertEquals(VISIBLE, a1.getVisibility());
		assertQuestion(a, q1, i1, R.color.orange, true, R.drawable.mango_up_arrow);
		clickSpan(a1, 0);
		assertEquals("https://company.example/", next(a).getStringExtra("url"));

		// Opening question 2 closes question 1 and sets its styling back to black, regular text
		// and a down arrow.
		click(a, R.id.fre_question2_linearlayout);
		assertEquals(GONE, a1.getVisibility());
		assertEquals(VISIBLE, a.findViewById(R.id.a2_linearLayout).getVisibility());
		assertQuestion(a, q1, i1, R.color.text_black, false, R.drawable.mango_down_arrow);
	}

	@Test
	public void lastScreenExitsSetHasIntroed() {
		// Each exit button is tried on a new activity with the default preferences cleared first,
		// so HasIntroed can only be true because the click wrote it; skip goes to MainActivity and
		// login goes to LoginActivity.
		for (Class<?> to : new Class<?>[] {MainActivity.class, LoginActivity.class}) {
			Activity a = Robolectric.setupActivity(LastScreenActivity.class);
			PreferenceManager.getDefaultSharedPreferences(a).edit().clear().commit();
			click(a, to == MainActivity.class ? R.id.skip_button : R.id.login_button);
			assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("HasIntroed", false));
			assertEquals(to.getName(), target(a));
		}
	}
}
