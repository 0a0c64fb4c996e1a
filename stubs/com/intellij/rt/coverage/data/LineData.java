// Stand-in for the coverage agent's LineData: the hits of one line.
package com.intellij.rt.coverage.data;

public class LineData {
  private int myHits;

  public LineData(int line, String methodSignature) {
  }

  public int getHits() {
    return myHits;
  }

  public void setHits(int hits) {
    myHits = hits;
  }
}
