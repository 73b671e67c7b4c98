package android.support.v7.widget;

import android.view.View;

/**
 * Stand-in for the support library's RecyclerView.ViewHolder under its shrunk name.
 */
public abstract class bo {

  public final View itemView;

  public bo(View itemView) {
    this.itemView = itemView;
  }
}
