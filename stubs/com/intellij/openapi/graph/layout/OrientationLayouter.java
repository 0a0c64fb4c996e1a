// Stand-in for the host graph library's OrientationLayouter: turns another layout to an orientation; no layout is computed here.
package com.intellij.openapi.graph.layout;

public class OrientationLayouter implements Layouter {
  private final byte myOrientation;

  public OrientationLayouter(byte orientation) {
    myOrientation = orientation;
  }

  public byte getOrientation() {
    return myOrientation;
  }
}
