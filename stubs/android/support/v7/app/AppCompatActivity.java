package android.support.v7.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Stand-in for the support library's AppCompatActivity, on the platform's Activity: hosts
 * fragments, restores them after a restart, and passes on their menu, resume and view-destroy
 * callbacks.
 */
public class AppCompatActivity extends Activity {

  private final FragmentManager fragmentManager = new FragmentManager(this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
      fragmentManager.restore(savedInstanceState);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    fragmentManager.createViews();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    fragmentManager.save(outState);
  }

  /** Sets the toolbar as the action bar. */
  public void setSupportActionBar(Toolbar toolbar) {
    setActionBar(toolbar);
  }

  /** The fragment manager. */
  public FragmentManager getSupportFragmentManager() {
    return fragmentManager;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Every fragment is asked here, unlike the library, which asks only fragments that called
    // setHasOptionsMenu(true).
    for (Fragment fragment : fragmentManager.fragments) {
      fragment.onCreateOptionsMenu(menu, getMenuInflater());
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    for (Fragment fragment : fragmentManager.fragments) {
      if (fragment.onOptionsItemSelected(item)) {
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();
    for (Fragment fragment : fragmentManager.fragments) {
      fragment.onResume();
    }
  }

  @Override
  protected void onDestroy() {
    for (Fragment fragment : fragmentManager.fragments) {
      // Only onDestroyView reaches the fragments, while the library also calls their onDestroy.
      fragment.onDestroyView();
    }
    super.onDestroy();
  }
}
