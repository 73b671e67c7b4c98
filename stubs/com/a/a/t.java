package com.a.a;

/**
 * Volley's Response.Listener under its shrunk name.
 */
public interface t<T> {

  void a(T response);
}
