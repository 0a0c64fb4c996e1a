// Stand-in for the coverage agent's ClassData: the lines of one class or file, indexed by line number.
package com.intellij.rt.coverage.data;

public class ClassData {
  private LineData[] myLines;

  public ClassData(String name) {
  }

  public LineData[] getLines() {
    return myLines;
  }

  public void setLines(LineData[] lines) {
    myLines = lines;
  }

  public LineData getLineData(int line) {
    return myLines == null || line < 0 || line >= myLines.length ? null : myLines[line];
  }
}
