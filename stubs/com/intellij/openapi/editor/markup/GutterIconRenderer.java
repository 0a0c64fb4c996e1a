// Stand-in for the host platform's GutterIconRenderer: the icon a highlighter shows in the editor gutter, with its tooltip and menu.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.actionSystem.ActionGroup;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class GutterIconRenderer {
  @Override
  public abstract boolean equals(Object obj);

  @Override
  public abstract int hashCode();

  public abstract @NotNull Icon getIcon();

  public @Nullable String getTooltipText() {
    return null;
  }

  /** The name a screen reader reads for the icon. */
  public @Nullable String getAccessibleName() {
    return getTooltipText();
  }

  public @Nullable ActionGroup getPopupMenuActions() {
    return null;
  }

  /** Where the icon sits in the gutter. */
  public @NotNull Alignment getAlignment() {
    return Alignment.CENTER;
  }

  public enum Alignment {
    LEFT, RIGHT, CENTER
  }
}
