package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for the support library's RecyclerView: a vertical LinearLayout with one row per
 * adapter item, rebuilt whenever the adapter says that its data changed.
 */
public class RecyclerView extends LinearLayout {

  private Adapter<?> adapter;

  public RecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
  }

  public void setLayoutManager(LinearLayoutManager layoutManager) {
  }

  public void setAdapter(Adapter<?> adapter) {
    this.adapter = adapter;
    // A null adapter throws here, while the library accepts null to clear the list.
    adapter.recyclerView = this;
    showRows();
  }

  void showRows() {
    removeAllViews();
    for (int position = 0; position < adapter.getItemCount(); position++) {
      addView(adapter.row(this, position));
    }
  }

  /** Stand-in for RecyclerView.Adapter: makes and fills one holder per item. */
  public abstract static class Adapter<VH extends ViewHolder> {

    RecyclerView recyclerView;

    /** The number of items. */
    public abstract int getItemCount();

    /** Creates a row's holder. */
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    /** Shows the item at this position in the holder's row. */
    public abstract void onBindViewHolder(VH holder, int position);

    /** The data changed: the list shows its rows again. */
    public final void notifyDataSetChanged() {
      if (recyclerView != null) {
        recyclerView.showRows();
      }
    }

    final View row(ViewGroup parent, int position) {
      // Each row gets a new holder with view type 0, unlike the library, which recycles holders
      // and asks getItemViewType.
      VH holder = onCreateViewHolder(parent, 0);
      onBindViewHolder(holder, position);
      return holder.itemView;
    }
  }

  /** Stand-in for RecyclerView.ViewHolder: holds a row's view. */
  public abstract static class ViewHolder {

    public final View itemView;

    public ViewHolder(View itemView) {
      this.itemView = itemView;
    }
  }
}
