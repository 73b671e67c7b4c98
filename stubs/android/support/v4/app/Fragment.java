/*
 * Keeps the activity and container id that FragmentManager sets; setHasOptionsMenu(false) rebuilds
 * nothing, while the support library's Fragment rebuilds the menu when the flag changes.
 */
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
 * Stand-in for the support library's Fragment, on the platform's Activity:
 * android.support.v7.app.AppCompatActivity hosts it and passes on the callbacks below.
 */
public class Fragment {

  Activity activity;
  int containerId;

  /** The hosting activity. */
  public final Activity getActivity() {
    return activity;
  }

  /** The hosting activity's resources. */
  public final Resources getResources() {
    // Throws NullPointerException before the fragment is attached, where the support library
    // throws IllegalStateException.
    return activity.getResources();
  }

  /** The fragment adds items to the options menu: the menu is made again. */
  public final void setHasOptionsMenu(boolean hasMenu) {
    if (hasMenu) {
      activity.invalidateOptionsMenu();
    }
  }

  /** Starts an activity from the hosting activity. */
  public void startActivity(Intent intent) {
    activity.startActivity(intent);
  }

  /** Creates the fragment's view. */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return null;
  }

  /** Adds the fragment's items to the options menu. */
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
  }

  /** An options item was selected; true when handled. */
  public boolean onOptionsItemSelected(MenuItem item) {
    return false;
  }

  /** The host resumed. */
  public void onResume() {
  }

  /** The fragment's view goes away. */
  public void onDestroyView() {
  }
}
