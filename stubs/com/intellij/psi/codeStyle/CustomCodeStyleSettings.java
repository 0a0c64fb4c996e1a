// Stand-in for the host platform's CustomCodeStyleSettings: a language's own code style options, kept in a CodeStyleSettings.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;

public abstract class CustomCodeStyleSettings {
  private final String myTagName;
  private final CodeStyleSettings myContainer;

  protected CustomCodeStyleSettings(@NotNull String tagName, @NotNull CodeStyleSettings container) {
    myTagName = tagName;
    myContainer = container;
  }

  public final @NotNull String getTagName() {
    return myTagName;
  }

  public final @NotNull CodeStyleSettings getContainer() {
    return myContainer;
  }
}
