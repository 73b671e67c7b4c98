package com.b.a;

import android.content.Context;

/**
 * Plain stand-in for another library's start-up call, which can't be had here: it does nothing.
 */
public class d {

  public static void a(Context context) {
  }
}
