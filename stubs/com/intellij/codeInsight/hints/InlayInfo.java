// Stand-in for the host platform's InlayInfo: a parameter hint's text and the offset it shows at.
package com.intellij.codeInsight.hints;

public class InlayInfo {
  private final String myText;
  private final int myOffset;

  public InlayInfo(String text, int offset) {
    myText = text;
    myOffset = offset;
  }

  public String getText() {
    return myText;
  }

  public int getOffset() {
    return myOffset;
  }
}
