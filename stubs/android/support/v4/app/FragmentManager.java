package android.support.v4.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's fragment manager: keeps the fragments that an activity hosts.
 */
public class FragmentManager {

  final Activity activity;
  public final List<Fragment> fragments = new ArrayList<>();

  public FragmentManager(Activity activity) {
    this.activity = activity;
  }

  /** Begins a transaction. */
  public FragmentTransaction a() {
    return new FragmentTransaction(this);
  }
}
