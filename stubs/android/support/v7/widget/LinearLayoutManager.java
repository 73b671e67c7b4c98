package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's LinearLayoutManager: the stand-in RecyclerView is already a
 * vertical list, so this only marks that layout.
 */
public class LinearLayoutManager {

  /**
   * The context is ignored, and nothing is laid out.
   */
  public LinearLayoutManager(Context context) {
  }
}
