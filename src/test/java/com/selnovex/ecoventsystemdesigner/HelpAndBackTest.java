/*
 * Checks the Help menu item's mail, whose subject gains the sizing code once the user is signed
 * in, and the page that Back leads to from each page. backFrom shows a page directly and presses
 * Back, so each step is checked on its own, without walking the pages in order.
 */
package com.selnovex.ecoventsystemdesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

/** Job 9: Help and Back. */
public class HelpAndBackTest extends AppTest {

  private String helpSubject() {
    shadowOf(activity).clickMenuItem(R.id.action_help);
    Intent mail = shadowOf(activity).getNextStartedActivity();
    // Help always writes to this one mailto address.
    assertEquals(Uri.parse("mailto:support@vendor.example"), mail.getData());
    return mail.getStringExtra(Intent.EXTRA_SUBJECT);
  }

  @Test
  public void helpMailsSupportWithTheSizingCode() throws Exception {
    start(null);
    assertEquals("Android System Designer Help", helpSubject());
    signIn("H7");
    assertEquals("Android System Designer Help for Sizing Code H7", helpSubject());
  }

  private int backFrom(int page) {
    fragment.mainFlipper.setDisplayedChild(page);
    activity.onBackPressed();
    return page();
  }

  @Test
  public void backWalksThePagesAndLeavesOnTheFirstOnes() throws Exception {
    start(null);
    assertEquals(1, backFrom(2));
    assertEquals(2, backFrom(3));
    assertEquals(2, backFrom(6));
    assertEquals(4, backFrom(5));
    assertEquals(5, backFrom(8));
    ((android.widget.Switch) view(R.id.vent_shape_switch)).setChecked(true);
    assertEquals(7, backFrom(8));
    assertEquals(9, backFrom(11));
    // Back from the submitted page 11 stays in the app; Back from page 9 closes it.
    assertFalse(activity.isFinishing());
    backFrom(9);
    assertTrue(activity.isFinishing());

    start(null);
    backFrom(0);
    assertTrue(activity.isFinishing());

    // With a stored session, page 2 is the first page, so Back there closes the app and does not
    // return to page 1.
    start("stored");
    backFrom(2);
    assertTrue(activity.isFinishing());
  }
}
