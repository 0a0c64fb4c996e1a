// Stand-in for the host platform's Separator: a line between actions in a group.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Separator extends AnAction {
  private static final Separator ourInstance = new Separator();
  private final @Nullable String myText;

  public Separator() {
    this((String)null);
  }

  public Separator(@Nullable String text) {
    myText = text;
  }

  /**
   * Asks the supplier once, here, while the platform's Separator keeps it and asks it again on
   * each getText.
   */
  public Separator(@NotNull java.util.function.Supplier<String> text) {
    this(text.get());
  }

  public static @NotNull Separator getInstance() {
    return ourInstance;
  }

  public static @NotNull Separator create() {
    return ourInstance;
  }

  public static @NotNull Separator create(@Nullable String text) {
    return text == null || text.isEmpty() ? ourInstance : new Separator(text);
  }

  public @Nullable String getText() {
    return myText;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
  }
}
