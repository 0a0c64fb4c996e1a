// Stand-in for the host platform's HintManager: hints shown at an editor's caret; with no editor window here they are logged.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public class HintManager {
  private static final Logger LOG = Logger.getInstance(HintManager.class);
  public static final short ABOVE = 1;

  private static final HintManager INSTANCE = new HintManager();

  public static @NotNull HintManager getInstance() {
    return INSTANCE;
  }

  public void showErrorHint(@NotNull Editor editor, @NotNull String text) {
    LOG.warn(text);
  }

  public void showInformationHint(@NotNull Editor editor, @NotNull String text) {
    LOG.info(text);
  }
}
