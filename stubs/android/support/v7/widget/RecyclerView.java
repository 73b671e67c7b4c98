package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the support library's RecyclerView: a vertical LinearLayout with one row per
 * adapter item, rebuilt whenever the adapter says that its data changed.
 */
public class RecyclerView extends LinearLayout {

  private as adapter;

  public RecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
  }

  public void setLayoutManager(LinearLayoutManager layoutManager) {
  }

  public void setAdapter(as adapter) {
    this.adapter = adapter;
    adapter.recyclerView = this;
    showRows();
  }

  void showRows() {
    removeAllViews();
    for (int position = 0; position < adapter.a(); position++) {
      bo holder = adapter.a(this, 0);
      adapter.a(holder, position);
      addView(holder.itemView);
    }
  }
}
