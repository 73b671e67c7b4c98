/*
 * Holds one vent's room name, number, type code, width, height and photo URL, maps it to the vents
 * table columns and turns it into display text. encodeType and getTypeIndex convert between picker
 * index and type code, and they undo each other for indices 0 to 4. Sizes are kept as strings,
 * where "0" marks an unknown side.
 */
package com.selnovex.ecoventsystemdesigner;

import android.content.ContentValues;
import android.provider.BaseColumns;

import java.util.Locale;

public class Vent {

  // database structure
  public static final String COLUMN_ROOM_NAME = "room_name";
  public static final String COLUMN_TYPE = "vent_type";
  public static final String COLUMN_WIDTH = "vent_width";
  public static final String COLUMN_HEIGHT = "vent_height";
  public static final String COLUMN_PHOTO_URL = "photo_url";

  public String name;
  public int ventNumber;
  public int type;
  public String width;
  public String height;
  public String photoUrl;

  /**
   * Sets height to width, so the vent counts as square.
   */
  public Vent(String name, int ventNumber, int type, String width, String photoUrl) {
    this(name, ventNumber, type, width, width, photoUrl);
  }

  public Vent(String name, int ventNumber, int type, String width, String height, String photoUrl) {
    this.name = name;
    this.ventNumber = ventNumber;
    this.type = type;
    this.width = width;
    this.height = height;
    this.photoUrl = photoUrl;
  }

  /**
   * Copies type, size and photo from other under a new name and number.
   */
  public Vent(String name, int ventNumber, Vent other) {
    this(name, ventNumber, other.type, other.width, other.height, other.photoUrl);
  }

  /**
   * Map a picker index to a vent type code.
   * @param index The index in the picker
   * @return The vent type code
   */
  public static int encodeType(int index) {

    // Index 0 gives 3, which typeName shows as Ceiling and getTypeIndex maps back to 0; any index
    // past 3 gives 0, shown as Other.
    switch (index) {
      case 0: return 3;
      case 1: return 2;
      case 2: return 1;
      case 3: return 4;
      default: return 0;
    }
  }

  public static String typeName(int type) {
    switch (type) {
      case 1: return "Floor";
      case 2: return "Wall";
      case 3: return "Ceiling";
      case 4: return "Baseboard";
      default: return "Other";
    }
  }

  /**
   * ventNumber is stored as _id, so the vent reads back under the same number.
   */
  public ContentValues toContentValues() {

    ContentValues values = new ContentValues();
    values.put(BaseColumns._ID, ventNumber);
    values.put(COLUMN_ROOM_NAME, name);
    values.put(COLUMN_TYPE, type);
    values.put(COLUMN_WIDTH, width);
    values.put(COLUMN_HEIGHT, height);
    values.put(COLUMN_PHOTO_URL, photoUrl);
    return values;
  }

  public boolean isSquare() {
    return width.equals(height);
  }

  public String describeSize() {

    // Height comes first. Width 12 and height 6 give 6" x 12", width 0 and height 6 give 6" x
    // Other, and equal sides of 0 give Unknown Size.
    String sizeString = isSquare()
      ? ("0".equals(width) ? "Unknown Size" : String.format(Locale.US, "Square %s\"", width))
      : ("0".equals(width)
        ? String.format(Locale.US, "%s\" x Other", height)
          : ("0".equals(height)
            ? String.format(Locale.US, "Other x %s\"", width)
            : String.format(Locale.US, "%s\" x %s\"", height, width)));
    // Type 2 with that size reads Wall 6" x 12".
    return String.format(Locale.US, "%s %s", typeName(type), sizeString);
  }

  // maps the vent type code back to its picker index
  public int getTypeIndex() {
    switch (type) {
      case 1: return 2;
      case 2: return 1;
      case 3: return 0;
      case 4: return 3;
      // Any unknown code, 0 included, maps to index 4, which encodeType turns back into 0.
      default: return 4;
    }
  }

  @Override
  public String toString() {
    return String.format(Locale.US, "#%d %s", ventNumber, describeSize());
  }
}
