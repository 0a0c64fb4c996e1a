package com.intellij.lang.javascript.linter;

import com.intellij.codeInsight.intention.IntentionAction;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A linter problem that concerns the whole file (or the linter's setup) rather than a place in it,
 * shown as a banner over the editor, with an optional fix.
 */
public class JSLinterFileLevelAnnotation {
  private final @NotNull String myMessage;
  private final @Nullable IntentionAction myQuickFix;
  private @Nullable Icon myIcon;

  public JSLinterFileLevelAnnotation(@NotNull String message) {
    this(message, null);
  }

  public JSLinterFileLevelAnnotation(@NotNull String message, @Nullable IntentionAction quickFix) {
    myMessage = message;
    myQuickFix = quickFix;
  }

  public @NotNull JSLinterFileLevelAnnotation withIcon(@Nullable Icon icon) {
    myIcon = icon;
    return this;
  }

  public @NotNull String getMessage() {
    return myMessage;
  }

  public @Nullable IntentionAction getQuickFix() {
    return myQuickFix;
  }

  public @Nullable Icon getIcon() {
    return myIcon;
  }
}
