package android.support.v4.app;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's fragment transaction: on commit the fragment's view is
 * created into its container at once.
 */
public class FragmentTransaction {

  private final FragmentManager manager;
  private int containerId;
  private Fragment fragment;

  FragmentTransaction(FragmentManager manager) {
    this.manager = manager;
  }

  /** Adds the fragment into the container with this id. */
  public FragmentTransaction a(int containerId, Fragment fragment) {
    this.containerId = containerId;
    this.fragment = fragment;
    return this;
  }

  /** Commits: attaches the fragment and puts its view in the container. */
  public int a() {
    fragment.activity = manager.activity;
    manager.fragments.add(fragment);
    ViewGroup container = (ViewGroup) manager.activity.findViewById(containerId);
    View view = fragment.a(manager.activity.getLayoutInflater(), container, null);
    if (view != null) {
      container.addView(view);
    }
    return 0;
  }
}
