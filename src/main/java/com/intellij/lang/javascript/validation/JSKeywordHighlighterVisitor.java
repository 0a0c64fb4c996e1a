package com.intellij.lang.javascript.validation;

import com.intellij.codeInsight.daemon.impl.analysis.HighlightInfoHolder;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import org.jetbrains.annotations.NotNull;

/**
 * Highlights the words that are keywords only in their place (contextual keywords) of a dialect's code into a highlighting
 * pass's holder.
 */
public class JSKeywordHighlighterVisitor extends JSElementVisitor {
  protected final @NotNull HighlightInfoHolder myHolder;
  protected final @NotNull DialectOptionHolder myDialectOptionHolder;

  public JSKeywordHighlighterVisitor(@NotNull HighlightInfoHolder holder, @NotNull DialectOptionHolder dialectOptionHolder) {
    myHolder = holder;
    myDialectOptionHolder = dialectOptionHolder;
  }
}
