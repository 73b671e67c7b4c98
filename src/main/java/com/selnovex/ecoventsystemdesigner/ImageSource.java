/*
 * Lets code ask its host for the Uri of a new photo without knowing the host's type.
 */
package com.selnovex.ecoventsystemdesigner;

import android.net.Uri;

public interface ImageSource {
  
  Uri requestImageUri();
}
