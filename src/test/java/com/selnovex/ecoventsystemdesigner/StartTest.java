/*
 * Tests the first page, with and without a stored session, and an activity that is recreated as on
 * a turn of the phone. After the recreate, the container holds one child, and the photo button
 * still starts a picker.
 */
package com.selnovex.ecoventsystemdesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;

/** Job 1: the start, and a turn of the phone. */
public class StartTest extends AppTest {

  @Test
  public void opensOnTheWelcomePageWithHelpOnly() throws Exception {
    start(null);
    assertEquals(0, page());
    assertFalse(menuItem(R.id.action_next).isVisible());
    assertTrue(menuItem(R.id.action_help).isVisible());
  }

  @Test
  public void savedSessionOpensOnTheVentRoomPageWithNext() throws Exception {
    start("saved");
    assertEquals(2, page());
    assertTrue(menuItem(R.id.action_next).isVisible());
  }

  @Test
  public void turningThePhoneKeepsOneFlipperThatTakesPhotos() throws Exception {
    start("saved");
    // Only activity is replaced; fragment still refers to the one made by start.
    activity = controller.recreate().get();
    assertEquals(1, ((ViewGroup) view(R.id.container)).getChildCount());
    type(R.id.vent_name, "Den");
    next();
    next();
    next();
    click(R.id.vent_photo_width_button_camera);
    // With no camera app installed, the camera button falls back to ACTION_GET_CONTENT.
    assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());
  }
}
