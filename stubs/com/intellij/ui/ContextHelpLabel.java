// Stand-in for the host platform's ContextHelpLabel: a help icon label whose tooltip gives a description and a link.
package com.intellij.ui;

import com.intellij.icons.AllIcons;
import com.intellij.ui.components.JBLabel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ContextHelpLabel extends JBLabel {
  private ContextHelpLabel(@NotNull String tooltip) {
    super(AllIcons.General.ContextHelp);
    setToolTipText(tooltip);
  }

  public static @NotNull ContextHelpLabel createWithLink(@Nullable String title, @NotNull String description,
                                                         @NotNull String linkText, @NotNull Runnable linkAction) {
    return new ContextHelpLabel("<html>" + (title == null ? "" : "<b>" + title + "</b><br>") + description + "<br><a>" + linkText + "</a></html>");
  }
}
