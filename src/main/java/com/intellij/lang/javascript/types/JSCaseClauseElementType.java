package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSCompositeElementType;
import com.intellij.lang.javascript.psi.impl.JSCaseClauseImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Element type of a case or default clause of a switch statement; dialect token sets find case
 * clauses by this class.
 */
public class JSCaseClauseElementType extends JSCompositeElementType {
  public JSCaseClauseElementType() {
    super("CASE_CLAUSE");
  }

  @Override
  public @NotNull ASTNode createCompositeNode() {
    return new JSCaseClauseImpl(this);
  }
}
