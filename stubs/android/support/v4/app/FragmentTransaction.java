package android.support.v4.app;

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
  public FragmentTransaction add(int containerId, Fragment fragment) {
    this.containerId = containerId;
    this.fragment = fragment;
    return this;
  }

  /** Commits: attaches the fragment and puts its view in the container. */
  public int commit() {
    // Here the fragment is added and its view made at once, and 0 is returned, unlike the library,
    // whose commit only schedules the work and returns a negative id when nothing goes on the back
    // stack.
    fragment.activity = manager.activity;
    fragment.containerId = containerId;
    manager.fragments.add(fragment);
    manager.createView(fragment);
    return 0;
  }
}
