// Stand-in for the host platform's RawText: the text as copied, before copy pre-processors changed it.
package com.intellij.openapi.editor;

public final class RawText {
  public String rawText;

  public RawText(String rawText) {
    this.rawText = rawText;
  }
}
