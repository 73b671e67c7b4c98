/*
 * Sends a Volley JSON request that carries a session id in its Authorization header, while
 * JsonObjectRequest handles the method, body and listeners.
 */
package com.selnovex.ecoventsystemdesigner;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SessionRequest extends JsonObjectRequest {
  
  private String sessionId;
  
  public SessionRequest(int method, String url, String sessionId, JSONObject jsonRequest,
                        Response.Listener<JSONObject> listener,
                        Response.ErrorListener errorListener) {
    super(method, url, jsonRequest, listener, errorListener);
    this.sessionId = sessionId;
  }
  
  /**
   * Passing some request headers
   */
  @Override
  public Map<String, String> getHeaders() {
    // A fresh map is built on every call and headers from the parent class are not merged, so this
    // is the only header added here; for id abc it reads session_id="abc".
    Map<String, String> headers = new HashMap<>();
    headers.put("Authorization", String.format(Locale.US,
                                               "session_id=\"%s\"", sessionId));
    return headers;
  }
}
