package com.brilazo.youlaohu.h5gamebox.picture;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 把raw资源中的SVG(svg/g/path/rect/circle, 纯色填充)录制成width x height的Picture;
 * 颜色等于searchColor的填充以replaceColor绘制
 */
public class PictureParser {

  public static PictureResult parse(Resources res, int rawResId, int searchColor, int replaceColor, int width, int height) {
    InputStream in = null;
    try {
      in = res.openRawResource(rawResId);
      XmlPullParser parser = Xml.newPullParser();
      parser.setInput(in, null);
      Picture picture = new Picture();
      Canvas canvas = null;
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Paint.Style.FILL);
      for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if (event != XmlPullParser.START_TAG) {
          continue;
        }
        String tag = parser.getName();
        if ("svg".equals(tag)) {
          canvas = picture.beginRecording(width, height);
          String viewBox = parser.getAttributeValue(null, "viewBox");
          float[] box = viewBox != null ? numbers(viewBox)
                  : new float[]{0, 0, number(parser.getAttributeValue(null, "width")), number(parser.getAttributeValue(null, "height"))};
          canvas.scale(width / box[2], height / box[3]);
          canvas.translate(-box[0], -box[1]);
          continue;
        }
        if (canvas == null) {
          continue;
        }
        Path path = null;
        if ("path".equals(tag)) {
          path = parsePath(parser.getAttributeValue(null, "d"));
        } else if ("rect".equals(tag)) {
          path = new Path();
          float x = number(parser.getAttributeValue(null, "x"));
          float y = number(parser.getAttributeValue(null, "y"));
          path.addRect(x, y, x + number(parser.getAttributeValue(null, "width")),
                  y + number(parser.getAttributeValue(null, "height")), Path.Direction.CW);
        } else if ("circle".equals(tag)) {
          path = new Path();
          path.addCircle(number(parser.getAttributeValue(null, "cx")), number(parser.getAttributeValue(null, "cy")),
                  number(parser.getAttributeValue(null, "r")), Path.Direction.CW);
        }
        if (path == null) {
          continue;
        }
        String fill = parser.getAttributeValue(null, "fill");
        String style = parser.getAttributeValue(null, "style");
        if (style != null && style.contains("fill:")) {
          fill = style.substring(style.indexOf("fill:") + 5).split(";")[0].trim();
        }
        if ("none".equals(fill)) {
          continue;
        }
        int color = fill == null ? 0xFF000000 : parseColor(fill);
        paint.setColor(color == searchColor ? replaceColor : color);
        canvas.drawPath(path, paint);
      }
      if (canvas == null) {
        throw new IllegalArgumentException("no svg element");
      }
      picture.endRecording();
      return new PictureResult(picture, new RectF(0, 0, width, height));
    } catch (Exception e) {
      throw new PictureException(e);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  // SVG颜色按不透明ARGB解析
  private static int parseColor(String value) {
    if ("black".equals(value)) {
      return 0xFF000000;
    }
    if ("white".equals(value)) {
      return 0xFFFFFFFF;
    }
    String hex = value.substring(1);
    if (hex.length() == 3) {
      hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
    }
    return 0xFF000000 | Integer.parseInt(hex, 16);
  }

  private static float number(String value) {
    return value == null ? 0 : Float.parseFloat(value.replace("px", "").trim());
  }

  private static float[] numbers(String value) {
    String[] parts = value.trim().split("[\\s,]+");
    float[] result = new float[parts.length];
    for (int i = 0; i < parts.length; i++) {
      result[i] = Float.parseFloat(parts[i]);
    }
    return result;
  }

  // path的d属性: M L H V C S Q T Z 及其相对形式
  private static Path parsePath(String d) {
    Path path = new Path();
    java.util.regex.Matcher m = java.util.regex.Pattern
            .compile("[MmLlHhVvCcSsQqTtZz]|-?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?").matcher(d);
    java.util.List<String> tokens = new java.util.ArrayList<>();
    while (m.find()) {
      tokens.add(m.group());
    }
    float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
    char cmd = 'M';
    char last = ' ';
    int i = 0;
    while (i < tokens.size()) {
      String t = tokens.get(i);
      if (Character.isLetter(t.charAt(0))) {
        cmd = t.charAt(0);
        i++;
      } else if (cmd == 'M') {
        cmd = 'L';
      } else if (cmd == 'm') {
        cmd = 'l';
      }
      boolean rel = Character.isLowerCase(cmd);
      float ox = rel ? x : 0, oy = rel ? y : 0;
      switch (Character.toUpperCase(cmd)) {
        case 'Z':
          if (!Character.isLetter(t.charAt(0))) {
            throw new IllegalArgumentException("number after Z");
          }
          path.close();
          x = startX;
          y = startY;
          break;
        case 'M':
          x = ox + f(tokens, i++);
          y = oy + f(tokens, i++);
          path.moveTo(x, y);
          startX = x;
          startY = y;
          break;
        case 'L':
          x = ox + f(tokens, i++);
          y = oy + f(tokens, i++);
          path.lineTo(x, y);
          break;
        case 'H':
          x = ox + f(tokens, i++);
          path.lineTo(x, y);
          break;
        case 'V':
          y = oy + f(tokens, i++);
          path.lineTo(x, y);
          break;
        case 'C': {
          float x1 = ox + f(tokens, i++), y1 = oy + f(tokens, i++);
          ctrlX = ox + f(tokens, i++);
          ctrlY = oy + f(tokens, i++);
          x = ox + f(tokens, i++);
          y = oy + f(tokens, i++);
          path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
          break;
        }
        case 'S': {
          boolean smooth = "CcSs".indexOf(last) >= 0;
          float x1 = smooth ? 2 * x - ctrlX : x, y1 = smooth ? 2 * y - ctrlY : y;
          ctrlX = ox + f(tokens, i++);
          ctrlY = oy + f(tokens, i++);
          x = ox + f(tokens, i++);
          y = oy + f(tokens, i++);
          path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
          break;
        }
        case 'Q':
          ctrlX = ox + f(tokens, i++);
          ctrlY = oy + f(tokens, i++);
          x = ox + f(tokens, i++);
          y = oy + f(tokens, i++);
          path.quadTo(ctrlX, ctrlY, x, y);
          break;
        case 'T': {
          boolean smooth = "QqTt".indexOf(last) >= 0;
          ctrlX = smooth ? 2 * x - ctrlX : x;
          ctrlY = smooth ? 2 * y - ctrlY : y;
          x = ox + f(tokens, i++);
          y = oy + f(tokens, i++);
          path.quadTo(ctrlX, ctrlY, x, y);
          break;
        }
        default:
          throw new IllegalArgumentException("unsupported path command " + cmd);
      }
      last = cmd;
    }
    return path;
  }

  private static float f(java.util.List<String> tokens, int i) {
    return Float.parseFloat(tokens.get(i));
  }
}
