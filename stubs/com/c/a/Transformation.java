package com.c.a;

import android.graphics.Bitmap;

/**
 * Picasso's Transformation under its shrunk member names: a(Bitmap) transforms, a() is the key.
 */
public interface Transformation extends com.squareup.picasso.Transformation {

  Bitmap a(Bitmap source);

  String a();

  @Override
  default Bitmap transform(Bitmap source) {
    return a(source);
  }

  @Override
  default String key() {
    return a();
  }
}
