package com.selnovex.ecoventsystemdesigner;

import com.a.a.a.l;
import com.a.a.s;
import com.a.a.t;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * A request that sends the session id in an Authorization header.
 */
public class SessionRequest extends l {
  
  private String sessionId;
  
  public SessionRequest(int method, String url, String sessionId, JSONObject jsonRequest,
                        t<JSONObject> listener,
                        s errorListener) {
    super(method, url, jsonRequest, listener, errorListener);
    this.sessionId = sessionId;
  }
  
  /**
   * Passing some request headers
   */
  @Override
  public Map<String, String> g() {
    // The map is built on each call and holds only this header; sessionId "abc" gives
    // session_id="abc".
    Map<String, String> headers = new HashMap<>();
    headers.put("Authorization", String.format(Locale.US,
                                               "session_id=\"%s\"", sessionId));
    return headers;
  }
}
