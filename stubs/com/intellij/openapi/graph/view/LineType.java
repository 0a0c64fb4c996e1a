// Stand-in for the host graph library's LineType: the stroke of an edge.
package com.intellij.openapi.graph.view;

/**
 * Holds just a style code and width; the four shared constants each have width 1.
 */
public final class LineType {
  public static final byte LINE_STYLE = 0;
  public static final byte DASHED_STYLE = 1;
  public static final byte DOTTED_STYLE = 2;
  public static final byte DASHED_DOTTED_STYLE = 3;

  public static final LineType LINE_1 = new LineType(LINE_STYLE, 1);
  public static final LineType DASHED_1 = new LineType(DASHED_STYLE, 1);
  public static final LineType DOTTED_1 = new LineType(DOTTED_STYLE, 1);
  public static final LineType DASHED_DOTTED_1 = new LineType(DASHED_DOTTED_STYLE, 1);

  private final byte myLineStyle;
  private final float myLineWidth;

  public LineType(byte lineStyle, float lineWidth) {
    myLineStyle = lineStyle;
    myLineWidth = lineWidth;
  }

  public byte getLineStyle() {
    return myLineStyle;
  }

  public float getLineWidth() {
    return myLineWidth;
  }
}
