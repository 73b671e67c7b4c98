package com.a.a;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Volley's RequestQueue under its shrunk name: hands each request on to Volley.
 */
public class p {

  private final RequestQueue queue;

  public p(RequestQueue queue) {
    this.queue = queue;
  }

  /** Adds a request to the queue. */
  public void a(Request<?> request) {
    queue.add(request);
  }
}
