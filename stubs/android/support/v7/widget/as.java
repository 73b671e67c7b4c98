package android.support.v7.widget;

import android.view.ViewGroup;

/**
 * Stand-in for the support library's RecyclerView.Adapter under its shrunk names.
 */
public abstract class as {

  RecyclerView recyclerView;

  /** The number of items. */
  public abstract int a();

  /** Creates a row's holder. */
  public abstract bo a(ViewGroup parent, int viewType);

  /** Shows the item at this position in the holder's row. */
  public abstract void a(bo holder, int position);

  /** The data changed: the list shows its rows again. */
  public final void notifyDataSetChanged() {
    if (recyclerView != null) {
      recyclerView.showRows();
    }
  }
}
