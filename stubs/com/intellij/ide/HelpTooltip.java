// Stand-in for the host platform's HelpTooltip: the rich tooltip of a button (title and shortcut).
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HelpTooltip {
  private String myTitle;
  private String myShortcut;

  public @NotNull HelpTooltip setTitle(@Nullable String title) {
    myTitle = title;
    return this;
  }

  public @NotNull HelpTooltip setShortcut(@Nullable String shortcut) {
    myShortcut = shortcut;
    return this;
  }

  public @Nullable String getTitle() {
    return myTitle;
  }

  public @Nullable String getShortcut() {
    return myShortcut;
  }
}
