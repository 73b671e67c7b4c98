package com.selnovex.ecoventsystemdesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 2, sign in with an order, and job 8, finish. */
public class SignInTest extends AppTest {

  private String toast() {
    return ShadowToast.getTextOfLatestToast();
  }

  @Test
  public void orderNumberSignsInAndIsFilledInAtTheNextStart() throws Exception {
    start(null);
    // Stale name and email from an earlier user; opening page 1 removes the name, as checked
    // below.
    preferences().edit().putString("name", "Old").putString("email", "old@example.com").commit();
    click(R.id.welcome_button_magnet);
    assertEquals(1, page());
    assertFalse(preferences().contains("name"));
    type(R.id.order_number, "A100");
    next();
    waitFor(() -> page() == 2);
    String sessionId = preferences().getString(FlipperFragment.PREF_SESSION_ID, null);
    // A map that is not null means the server opened the session.
    assertNotNull(server.vents(sessionId));

    // A restart with the stored session skips to page 2, with the order number filled in again.
    start(null);
    assertEquals(2, page());
    assertEquals("A100", ((EditText) view(R.id.order_number)).getText().toString());
  }

  @Test
  public void nameAndEmailSignInWithTheKeyboardsDone() throws Exception {
    start(null);
    click(R.id.welcome_button_magnet);
    // Shows child 1 of orderInfoFlipper, the name and email form.
    click(R.id.order_info_no_order_number);
    assertEquals(1, fragment.orderInfoFlipper.getDisplayedChild());
    type(R.id.order_name, "Ann");
    type(R.id.order_email, "ann@example.com");
    ((EditText) view(R.id.order_email)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    waitFor(() -> page() == 2);
    // A sign-in without an order number stores no code, but it does store a session.
    assertFalse(preferences().contains(FlipperFragment.PREF_CODE));
    assertTrue(preferences().contains(FlipperFragment.PREF_SESSION_ID));
  }

  @Test
  public void emptyFieldsGiveTheirOwnErrors() throws Exception {
    start(null);
    click(R.id.welcome_button_magnet);
    // Each Next with a missing field shows its own toast and stays on page 1, as the last assert
    // checks.
    next();
    assertEquals(activity.getString(R.string.error_order_number), toast());
    click(R.id.order_info_no_order_number);
    next();
    assertEquals(activity.getString(R.string.error_order_both), toast());
    type(R.id.order_email, "ann@example.com");
    next();
    assertEquals(activity.getString(R.string.error_order_name), toast());
    type(R.id.order_name, "Ann");
    type(R.id.order_email, "");
    next();
    assertEquals(activity.getString(R.string.error_order_email), toast());
    assertEquals(1, page());
  }

  @Test
  public void refusalGivesTheOrderInfoError() throws Exception {
    start(null);
    click(R.id.welcome_button_magnet);
    click(R.id.order_info_no_order_number);
    // A name of spaces gives error_order_info after the server's answer, not error_order_name, and
    // no session is kept.
    type(R.id.order_name, "  ");
    type(R.id.order_email, "ann@example.com");
    next();
    waitFor(() -> activity.getString(R.string.error_order_info).equals(toast()));
    assertEquals(1, page());
    assertFalse(preferences().contains(FlipperFragment.PREF_SESSION_ID));
  }

  @Test
  public void privacyPolicyIsALink() throws Exception {
    start(null);
    Spanned text = (Spanned) ((TextView) view(R.id.order_info_contents_2)).getText();
    URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
    // Exactly one link, covering only the words "privacy policy".
    assertEquals(1, links.length);
    assertEquals("privacy policy",
                 text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
  }

  @Test
  public void finishEndsTheSessionAndOpensTheSubmittedPage() throws Exception {
    start(null);
    signIn("A200");
    String sessionId = preferences().getString(FlipperFragment.PREF_SESSION_ID, null);
    // Done on the submitted page shows page 9, and onNext from there shows page 11.
    click(R.id.vent_submitted_button_done);
    assertEquals(9, page());
    fragment.onNext();
    assertEquals(11, page());
    // The session is ended on the server in the background, so this waits until the server no
    // longer knows it.
    waitFor(() -> server.vents(sessionId) == null);

    click(R.id.done_button_insider);
    Intent trials = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, trials.getAction());
    // This button opens a VIEW intent with no subject, unlike the Help mail.
    assertNull(trials.getStringExtra(Intent.EXTRA_SUBJECT));
  }
}
