/*
 * Base for the Robolectric tests of MainActivity. startServer runs before a test class and sets
 * the designer.url and designer.s3.folder system properties: a local DesignerServer's url and a
 * temporary folder, unless values are already set. Each test then calls start, which clears
 * Picasso's singleton, may store a session id, builds the activity and keeps its FlipperFragment.
 * The helpers drive the screen by view id and menu id. Network answers come back off the main
 * thread, so waitFor alternates idling the main looper with short real sleeps until its condition
 * holds.
 */
package com.selnovex.ecoventsystemdesigner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Toolbar;

import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import designer.DesignerServer;

/**
 * Starts the stand-in designer server once, before FlipperFragment reads designer.url (unless
 * designer.url is given), and starts the app as a launcher would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

  /** The stand-in that the tests started, or null when designer.url was given. */
  static DesignerServer server;

  ActivityController<MainActivity> controller;
  MainActivity activity;
  FlipperFragment fragment;

  @BeforeClass
  public static void startServer() throws IOException {
    if (System.getProperty("designer.url") == null) {
      server = new DesignerServer(0);
      System.setProperty("designer.url", server.url());
    }
    if (System.getProperty("designer.s3.folder") == null) {
      // The upload tests in VentTest look for stored photos under this folder.
      System.setProperty("designer.s3.folder", Files.createTempDirectory("s3").toString());
    }
  }

  /** Starts MainActivity, with the session id stored first when it is not null. */
  void start(String sessionId) throws ReflectiveOperationException {
    // Picasso's singleton would keep an earlier test's application and threads: start anew.
    java.lang.reflect.Field picasso = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
    // The field is private, so reflection must open it first; the null receiver fits a static
    // field.
    picasso.setAccessible(true);
    picasso.set(null, null);
    // commit writes at once, so the id is in place before the activity below reads it; StartTest
    // shows that a stored id opens on page 2.
    if (sessionId != null) {
      preferences().edit().putString(FlipperFragment.PREF_SESSION_ID, sessionId).commit();
    }
    controller = Robolectric.buildActivity(MainActivity.class);
    // setup takes the activity through create, start, resume and visible, so its views and menu
    // exist afterwards.
    activity = controller.setup().get();
    fragment = (FlipperFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    // Runs the work that creating the activity posted to the main looper, so the first page is in
    // place on return.
    idle();
  }

  android.content.SharedPreferences preferences() {
    return RuntimeEnvironment.getApplication()
      .getSharedPreferences(FlipperFragment.PREFERENCE, Context.MODE_PRIVATE);
  }

  int page() {
    // Pages are the children of mainFlipper by index; the tests use 0 for welcome, 1 for order
    // info, 2 for the room name and 11 for the submitted page.
    return fragment.mainFlipper.getDisplayedChild();
  }

  MenuItem menuItem(int id) {
    return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
  }

  <T extends android.view.View> T view(int id) {
    return activity.findViewById(id);
  }

  void click(int id) {
    // performClick returns true only when a click listener ran, so a view without one fails the
    // test here.
    assertTrue(view(id).performClick());
  }

  void type(int id, String text) {
    ((android.widget.EditText) view(id)).setText(text);
  }

  /** Signs in with this order number through page 1, and waits for page 2. */
  void signIn(String orderNumber) throws Exception {
    click(R.id.welcome_button_magnet);
    type(R.id.order_number, orderNumber);
    next();
    // Sign-in waits on the server's answer, so the page changes only after some looper rounds.
    waitFor(() -> page() == 2);
  }

  void next() {
    // The shadow selects the toolbar item as a tap would, and the menu callbacks handle it.
    shadowOf(activity).clickMenuItem(R.id.action_next);
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Waits for the server's refusal: an alert that isn't the "Submitting" progress dialog. */
  static AlertDialog refusalDialog() throws InterruptedException {
    // ProgressDialog extends AlertDialog, so the instanceof check is what skips the "Submitting"
    // dialog.
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
      && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  /** Runs the main looper, and lets the network and Picasso answer, until done holds. */
  static void waitFor(BooleanSupplier done) throws InterruptedException {
    // Up to 200 rounds, each with 100 ms of looper time and 10 ms of real time for background
    // threads: about 20 s on the looper clock and 2 s of sleep.
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(10);
    }
    // Fails the test when the condition still does not hold after the last round.
    assertTrue(done.getAsBoolean());
  }
}
