/*
 * Restores only each fragment's class and container, with no saved state and no arguments.
 * findFragmentById returns the first fragment added for a container, while the support library
 * returns the last one added.
 */
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's fragment manager: keeps the fragments that an activity hosts,
 * and after a restart with saved state makes them again, with their views once the activity starts.
 */
public class FragmentManager {

  final Activity activity;
  public final List<Fragment> fragments = new ArrayList<>();
  private final List<Fragment> restored = new ArrayList<>();

  public FragmentManager(Activity activity) {
    this.activity = activity;
  }

  /** Begins a transaction. */
  public FragmentTransaction beginTransaction() {
    return new FragmentTransaction(this);
  }

  /** The fragment in the container with this id, or null. */
  public Fragment findFragmentById(int containerId) {
    for (Fragment fragment : fragments) {
      if (fragment.containerId == containerId) {
        return fragment;
      }
    }
    return null;
  }

  /** Puts each fragment's class and container into the activity's saved state. */
  public void save(Bundle state) {
    ArrayList<String> classes = new ArrayList<>();
    int[] containers = new int[fragments.size()];
    for (Fragment fragment : fragments) {
      containers[classes.size()] = fragment.containerId;
      classes.add(fragment.getClass().getName());
    }
    state.putStringArrayList("fragments", classes);
    state.putIntArray("fragment_containers", containers);
  }

  /** Makes the saved fragments again; their views follow in createViews. */
  public void restore(Bundle state) {
    ArrayList<String> classes = state.getStringArrayList("fragments");
    int[] containers = state.getIntArray("fragment_containers");
    for (int i = 0; classes != null && i < classes.size(); i++) {
      try {
        Fragment fragment = (Fragment) Class.forName(classes.get(i), true, activity.getClassLoader())
          .getConstructor().newInstance();
        fragment.activity = activity;
        fragment.containerId = containers[i];
        fragments.add(fragment);
        restored.add(fragment);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /** Puts the restored fragments' views in their containers. */
  public void createViews() {
    for (Fragment fragment : restored) {
      createView(fragment);
    }
    restored.clear();
  }

  void createView(Fragment fragment) {
    ViewGroup container = (ViewGroup) activity.findViewById(fragment.containerId);
    View view = fragment.onCreateView(activity.getLayoutInflater(), container, null);
    if (view != null) {
      container.addView(view);
    }
  }
}
