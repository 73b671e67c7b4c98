package com.selnovex.ecoventsystemdesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6, a vent "same as" a saved one; job 7, review and delete saved vents. */
public class SavedVentsTest extends AppTest {

  /**
   * Signs in, then starts again with vent 1 saved and 5 as the next number, as after vents 2 to 4
   * were deleted, and adds vent 5 "same as" vent 1.
   */
  private Map<Integer, JSONObject> addSameAsVent() throws Exception {
    sameAsVentOnRoomPage();
    next();
    waitFor(() -> page() == 11);
    // The map's keys are vent numbers, so sent.get(5) is the vent added "same as" vent 1.
    return server.vents(preferences().getString(FlipperFragment.PREF_SESSION_ID, null));
  }

  /** As addSameAsVent, up to Next on the room page. */
  private void sameAsVentOnRoomPage() throws Exception {
    start(null);
    // The spinner stays hidden while no vent has been saved.
    assertEquals(View.GONE, view(R.id.vent_same_as_spinner).getVisibility());
    signIn("C1");
    // The vent is stored locally without being sent to the server; the last test relies on this
    // when it deletes vent 1.
    DatabaseHelper.createInstance(RuntimeEnvironment.getApplication())
      .insertVent(new Vent("Den", 1, 2, "10", "8", "https://s3.amazonaws.com/ventsizing/den.JPG"));
    preferences().edit().putInt(FlipperFragment.PREF_VENT_NUMBER, 5).commit();
    // Starting again builds the room page anew, so the spinner now offers vent 1.
    start(null);

    Spinner sameAs = view(R.id.vent_same_as_spinner);
    assertEquals(View.VISIBLE, sameAs.getVisibility());
    // Item 1 is vent 1, described by number, type and its height 8 by width 10; item 0 is the
    // choice of no copy, which the last test of refusedSameAsVentIsRetriedAsACopyOrLeftOut uses.
    assertEquals("Same as #1 Wall 8\" x 10\"", sameAs.getAdapter().getItem(1));
    type(R.id.vent_name, "Kitchen");
    sameAs.setSelection(1);
    idle();
    // A copy takes its type from the saved vent, so the type picker is turned off.
    assertFalse(view(R.id.vent_type_picker).isEnabled());
  }

  private List<Vent> saved() {
    return DatabaseHelper.getInstance().getVents();
  }

  @Test
  public void sameAsVentIsSubmittedAtOnce() throws Exception {
    Map<Integer, JSONObject> sent = addSameAsVent();
    assertEquals("Vent #5 saved.\nWould you like to add another Vent?",
                 fragment.ventSubmittedContents.getText().toString());
    // The server gets the copied vent's number in same_as, and the height comes from vent 1.
    assertEquals(1, sent.get(5).getInt("same_as"));
    assertEquals("8", sent.get(5).getString("vent_height"));
    // The new vent follows Den in the stored list, with the number 5 from the preference and the
    // name typed on the room page.
    Vent copy = saved().get(1);
    assertEquals(5, copy.ventNumber);
    assertEquals("Kitchen", copy.name);
    assertEquals("Den", saved().get(0).name);
    assertEquals("Wall 8\" x 10\"", copy.describeSize());
  }

  /** Sends the vent on the room page with a session that the server doesn't know. */
  private AlertDialog refusedVent() throws Exception {
    String session = preferences().getString(FlipperFragment.PREF_SESSION_ID, null);
    preferences().edit().putString(FlipperFragment.PREF_SESSION_ID, "unknown-session").commit();
    next();
    AlertDialog refused = refusalDialog();
    preferences().edit().putString(FlipperFragment.PREF_SESSION_ID, session).commit();
    return refused;
  }

  @Test
  public void refusedSameAsVentIsRetriedAsACopyOrLeftOut() throws Exception {
    sameAsVentOnRoomPage();
    // Yes retries after the real session is back, so the retry succeeds and the copy reaches the
    // server.
    refusedVent().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    waitFor(() -> page() == 11);
    String session = preferences().getString(FlipperFragment.PREF_SESSION_ID, null);
    assertEquals(1, server.vents(session).get(5).getInt("same_as"));

    click(R.id.vent_submitted_button_add_another_vent);
    type(R.id.vent_name, "Hall");
    ((Spinner) view(R.id.vent_same_as_spinner)).setSelection(1);
    idle();
    // No drops this vent and still opens page 11; nothing is stored for Hall.
    refusedVent().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle();
    assertEquals(11, page());
    click(R.id.vent_submitted_button_add_another_vent);
    type(R.id.vent_name, "Bath");
    ((Spinner) view(R.id.vent_same_as_spinner)).setSelection(0);
    idle();
    next();
    next();
    next();
    assertEquals(5, page());
    next();
    // Without a photo, Next shows the no-photo error and stays on page 5.
    assertEquals(activity.getString(R.string.error_no_photo), ShadowToast.getTextOfLatestToast());
    assertEquals(5, page());
    // Only Den and the retried Kitchen are stored; Hall, which was left out, and Bath, which has
    // no photo, are not.
    assertEquals(2, saved().size());
  }

  @Test
  public void deleteAsksThenRemovesTheVentEverywhere() throws Exception {
    Map<Integer, JSONObject> sent = addSameAsVent();
    // Must be made after addSameAsVent, since the field reads the current activity's recycler.
    VentRows rows = new VentRows();
    assertEquals(2, rows.count());
    assertEquals("#5", rows.text(1, R.id.vent_number));
    assertEquals("Kitchen", rows.text(1, R.id.vent_name));
    assertEquals("Wall 8\" x 10\"", rows.text(1, R.id.vent_description));

    rows.delete(1);
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Delete Vent #5?", shadowOf(ask).getTitle().toString());
    // No closes the question and keeps the vent.
    ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    idle();
    assertEquals(2, saved().size());

    rows.delete(1);
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // A confirmed deletion goes to the server first; once it succeeds, the app returns to page 2.
    waitFor(() -> page() == 2);
    assertFalse(sent.containsKey(5));
    assertEquals(1, saved().size());
    assertEquals(1, rows.count());
    // The spinner now holds only the no-copy choice and vent 1.
    assertEquals(2, ((Spinner) view(R.id.vent_same_as_spinner)).getAdapter().getCount());

    // Vent 1 never reached the server, which refuses its deletion: nothing changes.
    rows.delete(0);
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
    // After a refusal, the local store and the list are unchanged.
    assertEquals(1, saved().size());
    assertEquals(1, rows.count());
  }

  /** The rows that page 11's list shows. */
  private class VentRows {
    /**
     * Read once, when the VentRows object is made.
     */
    private final ViewGroup recycler = view(R.id.recycler);

    int count() {
      return recycler.getChildCount();
    }

    String text(int row, int id) {
      return ((TextView) recycler.getChildAt(row).findViewById(id)).getText().toString();
    }

    void delete(int row) {
      // Clicks the delete button inside that row; false means the button has no listener.
      assertTrue(recycler.getChildAt(row).findViewById(R.id.vent_delete).performClick());
    }
  }
}
