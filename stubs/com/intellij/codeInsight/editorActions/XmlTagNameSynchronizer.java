// Stand-in for the XML support's XmlTagNameSynchronizer, which keeps an opening and a closing tag name in step while one is edited.
package com.intellij.codeInsight.editorActions;

import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

public final class XmlTagNameSynchronizer {
  private XmlTagNameSynchronizer() {
  }

  /** Runs the edit; the plain editor keeps no tag pairs in step, so there is no linked editing to keep alive. */
  public static void runWithoutCancellingSyncTagsEditing(@NotNull Document document, @NotNull Runnable runnable) {
    runnable.run();
  }
}
