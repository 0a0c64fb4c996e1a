package com.intellij.lang.javascript.validation;

import com.intellij.codeInsight.daemon.impl.analysis.HighlightInfoHolder;
import com.intellij.lang.javascript.DialectOptionHolder;
import org.jetbrains.annotations.NotNull;

/**
 * The keyword highlighter of TypeScript code: TypeScript's own contextual keywords ({@code type}, {@code declare},
 * {@code readonly}...) with JavaScript's.
 */
public class TypeScriptKeywordHighlighterVisitor extends JSKeywordHighlighterVisitor {
  public TypeScriptKeywordHighlighterVisitor(@NotNull HighlightInfoHolder holder) {
    super(holder, DialectOptionHolder.TS);
  }
}
