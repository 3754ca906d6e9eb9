/*
 * Holds one image size and parses a JSON array of size objects into a list of them, one per
 * object, in array order. A field that is missing leaves width 0, height 0 or fluid height false.
 */
package app.ads.core;

import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImageSizeParser {
  public final int width;
  public final int height;
  public final boolean fluidHeight;

  public ImageSizeParser(int width, int height, boolean fluidHeight) {
    this.width = width;
    this.height = height;
    this.fluidHeight = fluidHeight;
  }

  public static List parseList(JsonReader reader) throws IOException {
    ArrayList list = new ArrayList();
    reader.beginArray();
    while (reader.hasNext()) {
      reader.beginObject();
      int width = 0;
      int height = 0;
      boolean is_fluid_height = false;
      while (reader.hasNext()) {
        String name = reader.nextName();
        if ("width".equals(name)) {
          width = reader.nextInt();
        } else if ("height".equals(name)) {
          height = reader.nextInt();
        } else if ("is_fluid_height".equals(name)) {
          is_fluid_height = reader.nextBoolean();
        } else {
          // Unknown names are skipped whole, nested values included; for example
          // {"width":320,"x":[1]} yields 320 by 0, not fluid.
          reader.skipValue();
        }
      }
      reader.endObject();
      list.add(new ImageSizeParser(width, height, is_fluid_height));
    }
    reader.endArray();
    return list;
  }
}
