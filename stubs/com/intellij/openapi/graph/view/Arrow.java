// Stand-in for the host graph library's Arrow: the shape at an end of an edge; its type is one of the *_TYPE constants.
package com.intellij.openapi.graph.view;

public interface Arrow {
  byte NONE_TYPE = 0;
  byte STANDARD_TYPE = 1;
  byte DELTA_TYPE = 2;
  byte WHITE_DELTA_TYPE = 3;
  byte DIAMOND_TYPE = 4;
  byte WHITE_DIAMOND_TYPE = 5;
  byte SHORT_TYPE = 6;
  byte PLAIN_TYPE = 7;
  byte CONCAVE_TYPE = 8;
  byte CONVEX_TYPE = 9;
  byte CIRCLE_TYPE = 10;
  byte TRANSPARENT_CIRCLE_TYPE = 11;
  byte DASH_TYPE = 12;
  byte SKEWED_DASH_TYPE = 13;
  byte T_SHAPE_TYPE = 14;
  byte CROWS_FOOT_ONE_MANDATORY_TYPE = 15;
  byte CROWS_FOOT_MANY_MANDATORY_TYPE = 16;
  byte CROWS_FOOT_ONE_OPTIONAL_TYPE = 17;
  byte CROWS_FOOT_MANY_OPTIONAL_TYPE = 18;
  byte CROWS_FOOT_ONE_TYPE = 19;
  byte CROWS_FOOT_MANY_TYPE = 20;
  byte CROWS_FOOT_OPTIONAL_TYPE = 21;
  byte CUSTOM_TYPE = 22;

  byte getType();

  String getCustomName();
}
