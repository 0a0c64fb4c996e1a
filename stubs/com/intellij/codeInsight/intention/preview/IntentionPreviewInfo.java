// Stand-in for the host platform's IntentionPreviewInfo: what the preview of a fix shows; EMPTY shows nothing.
package com.intellij.codeInsight.intention.preview;

public interface IntentionPreviewInfo {
  IntentionPreviewInfo EMPTY = new IntentionPreviewInfo() {
    @Override
    public String toString() {
      return "EMPTY";
    }
  };
}
