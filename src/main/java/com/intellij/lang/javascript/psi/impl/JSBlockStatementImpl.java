package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a block statement; its statements are parsed on first access.
 */
public class JSBlockStatementImpl extends LazyParseablePsiElement implements JSBlockStatement {
  /** A block whose statements are parsed from [text] when first asked for; a null text makes a block built already. */
  public JSBlockStatementImpl(@Nullable CharSequence text) {
    super(JSElementTypes.BLOCK_STATEMENT, text);
  }

  @Override
  public @NotNull Language getLanguage() {
    return DialectDetector.calculateJSLanguage(this);
  }
}
