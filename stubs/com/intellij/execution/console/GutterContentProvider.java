// Stand-in for the host platform's GutterContentProvider: what an editor-based console shows in its gutter for each line.
package com.intellij.execution.console;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Graphics;

public abstract class GutterContentProvider {



  public abstract boolean hasText();

  public abstract @Nullable String getText(int line, @NotNull Editor editor);

  public abstract @Nullable String getToolTip(int line, @NotNull Editor editor);

  public abstract void doAction(int line, @NotNull Editor editor);

  public abstract boolean drawIcon(int line, @NotNull Graphics g, int y, @NotNull Editor editor);

  public boolean isShowSeparatorLine(int line, @NotNull Editor editor) {
    return true;
  }
}
