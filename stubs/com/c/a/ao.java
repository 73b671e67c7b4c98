package com.c.a;

import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

/**
 * Picasso's RequestCreator under its shrunk name: hands on to Picasso.
 */
public class ao {

  private final RequestCreator creator;

  ao(RequestCreator creator) {
    this.creator = creator;
  }

  /** Adds a transformation. */
  public ao a(Transformation transformation) {
    creator.transform(transformation);
    return this;
  }

  /** Loads the image into the view. */
  public void a(ImageView target) {
    creator.into(target);
  }
}
