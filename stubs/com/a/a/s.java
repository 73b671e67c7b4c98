package com.a.a;

import com.android.volley.VolleyError;

/**
 * Volley's Response.ErrorListener under its shrunk name.
 */
public interface s {

  void a(VolleyError error);
}
