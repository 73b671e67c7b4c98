package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment under its shrunk member names, on the platform's
 * Activity: android.support.v7.app.e hosts it and passes on the callbacks below.
 */
public class Fragment {

  Activity activity;
  int containerId;

  /** The hosting activity. */
  public final Activity b() {
    return activity;
  }

  /** The hosting activity's resources. */
  public final Resources c() {
    return activity.getResources();
  }

  /** The fragment adds items to the options menu: the menu is made again. */
  public final void b(boolean hasMenu) {
    if (hasMenu) {
      activity.invalidateOptionsMenu();
    }
  }

  /** Starts an activity from the hosting activity. */
  public void a(Intent intent) {
    activity.startActivity(intent);
  }

  /** Creates the fragment's view. */
  public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return null;
  }

  /** Adds the fragment's items to the options menu. */
  public void a(Menu menu, MenuInflater inflater) {
  }

  /** An options item was selected; true when handled. */
  public boolean a(MenuItem item) {
    return false;
  }

  /** The host resumed. */
  public void j() {
  }

  /** The fragment's view goes away. */
  public void n() {
  }
}
