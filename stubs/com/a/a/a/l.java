package com.a.a.a;

import com.a.a.s;
import com.a.a.t;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * Volley's JsonObjectRequest under its shrunk name: hands on to Volley; g() gives the headers.
 */
public class l extends JsonObjectRequest {

  public l(int method, String url, JSONObject jsonRequest, t<JSONObject> listener,
           s errorListener) {
    super(method, url, jsonRequest, listener::a, errorListener::a);
  }

  @Override
  public Map<String, String> getHeaders() {
    return g();
  }

  /** The request's headers. */
  public Map<String, String> g() {
    return Collections.emptyMap();
  }
}
