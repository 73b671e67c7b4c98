package com.c.a;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;

/**
 * Picasso's Picasso (the loader) under its shrunk name: hands on to Picasso.
 */
public class ac {

  private final Picasso picasso;

  private ac(Picasso picasso) {
    this.picasso = picasso;
  }

  /** The shared loader. */
  public static ac a(Context context) {
    return new ac(Picasso.with(context));
  }

  /** A request for the image at this URI. */
  public ao a(Uri uri) {
    return new ao(picasso.load(uri));
  }
}
