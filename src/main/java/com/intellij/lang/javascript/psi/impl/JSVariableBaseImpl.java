package com.intellij.lang.javascript.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a variable: the base of variables, fields and parameters of every dialect.
 */
public class JSVariableBaseImpl<T extends JSVariableStub<? extends JSVariable>> extends StubBasedPsiElementBase<T> implements JSVariable {
  /** The tokens that may spell a variable's name. */
  public static final TokenSet IDENTIFIER_TOKENS_SET = JSKeywordSets.IDENTIFIER_NAMES;

  public JSVariableBaseImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSVariableBaseImpl(@NotNull T stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public boolean isLocal() {
    for (ASTNode parent = getNode().getTreeParent(); parent != null; parent = parent.getTreeParent()) {
      if (JSElementTypes.FUNCTIONS.contains(parent.getElementType())) return true;
    }
    return false;
  }

  @Override
  public boolean isConst() {
    ASTNode statement = getNode().getTreeParent();
    return statement != null && JSElementTypes.VAR_STATEMENTS.contains(statement.getElementType())
           && statement.findChildByType(JSTokenTypes.CONST_KEYWORD) != null;
  }

  /** True for a variable declared with let or const, which is visible in its block only. */
  public static boolean hasBlockScope(@NotNull ASTNode node) {
    ASTNode statement = node.getTreeParent();
    if (statement == null || !JSElementTypes.VAR_STATEMENTS.contains(statement.getElementType())) return false;
    return statement.findChildByType(TokenSet.create(JSTokenTypes.LET_KEYWORD, JSTokenTypes.CONST_KEYWORD)) != null;
  }
}
