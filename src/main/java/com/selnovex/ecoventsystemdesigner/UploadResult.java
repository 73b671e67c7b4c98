/*
 * Carries an upload's outcome from the background step to the main thread: a null error means
 * success, and url holds the stored photo's address.
 */
package com.selnovex.ecoventsystemdesigner;

import android.net.Uri;

class UploadResult {
  
  final FlipperFragment fragment;
  String error;
  Uri url;
  
  UploadResult(FlipperFragment fragment) {
    this.fragment = fragment;
    error = null;
    url = null;
  }
  
  public String getError() {
    return error;
  }
  
  public void setUrl(Uri url) {
    this.url = url;
  }
  
  public void setError(String error) {
    this.error = error;
  }
}
