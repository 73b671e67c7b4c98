package com.a.a.a;

import android.content.Context;

import com.a.a.p;
import com.android.volley.toolbox.Volley;

/**
 * Volley's Volley (the queue factory) under its shrunk name: hands on to Volley.
 */
public class o {

  /** A new started request queue. */
  public static p a(Context context) {
    return new p(Volley.newRequestQueue(context));
  }
}
