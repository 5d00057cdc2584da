/*
 * Runs under Robolectric with the app's merged resources. An appcompat string ID from the
 * library's R class must equal the ID found by name under the app package and must have text. A
 * plain ComponentActivity must also build through its full lifecycle setup.
 */
package com.ralbetra.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import androidx.activity.ComponentActivity;
import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Checks the build's resource pipeline: aapt's resources.ap_ and the library R classes. */
@RunWith(RobolectricTestRunner.class)
public class BuildPipelineTest {
  @Test
  public void libraryResourcesResolveThroughTheirOwnR() {
    Context context = ApplicationProvider.getApplicationContext();
    assertEquals(context.getPackageName(), "com.ralbetra.browser");
    // The two IDs are equal only if the library's R constants and the app's merged resource table
    // assign the same number to this string.
    assertEquals(androidx.appcompat.R.string.abc_action_bar_home_description,
        context.getResources().getIdentifier("abc_action_bar_home_description", "string",
            context.getPackageName()));
    assertTrue(context.getString(androidx.appcompat.R.string.abc_action_bar_home_description).length() > 0);
  }

  @Test
  public void componentActivityStarts() {
    // setup() runs create, start, post-create, resume and visible, so this test fails if the
    // activity's window cannot be built.
    ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
    assertNotNull(activity.getWindow().getDecorView());
  }
}
