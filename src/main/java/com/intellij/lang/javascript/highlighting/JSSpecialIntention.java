package com.intellij.lang.javascript.highlighting;

import org.jetbrains.annotations.NotNull;

/**
 * An intention that the Alt+Enter list orders apart from the others, by its kind (see JSIntentionsOrderProvider).
 */
public interface JSSpecialIntention {
  /** The kinds of special intentions; linter fixes follow the error fixes. */
  enum JSIntentionKind {
    LINTER
  }

  @NotNull JSIntentionKind getIntentionKind();
}
