/*
 * Reads a variable statement's keyword and the variables it declares. Where the element has a
 * stub, the keyword and the stub-safe variable list come from it, so no tree is parsed. Otherwise
 * both walk the AST children, and a using declaration is told apart from await using by the token
 * written before its keyword.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.stubs.JSVarStatementStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.util.PsiTreeUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * PSI of a variable statement.
 */
public class JSVarStatementImpl extends JSStubElementImpl<JSVarStatementStub> implements JSVarStatement {
  public JSVarStatementImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Builds the element from a stub alone, with the variable statement element type.
   */
  public JSVarStatementImpl(@NotNull JSVarStatementStub stub) {
    super(stub, JSStubElementTypes.VAR_STATEMENT);
  }

  @Override
  public @Nullable VarKeyword getVarKeyword() {
    // The stub keeps the keyword, so a stub-based element answers without the tree.
    JSVarStatementStub stub = getStub();
    if (stub != null) return stub.getVarKeyword();
    ASTNode keyword = getNode().findChildByType(JSTokenTypes.VAR_MODIFIERS);
    // No keyword among the children gives null.
    if (keyword == null) return null;
    IElementType type = keyword.getElementType();
    if (type == JSTokenTypes.VAR_KEYWORD) return VarKeyword.VAR;
    if (type == JSTokenTypes.LET_KEYWORD) return VarKeyword.LET;
    if (type == JSTokenTypes.CONST_KEYWORD) return VarKeyword.CONST;
    // Any other modifier counts as using. Stepping back over comments and whitespace, an await
    // keyword just before it gives AWAIT_USING, as in {@code await using r = open()}.
    ASTNode previous = keyword.getTreePrev();
    while (previous != null && JSTokenTypes.COMMENTS_AND_WHITESPACES.contains(previous.getElementType())) previous = previous.getTreePrev();
    return previous != null && previous.getElementType() == JSTokenTypes.AWAIT_KEYWORD ? VarKeyword.AWAIT_USING : VarKeyword.USING;
  }


  @Override
  public JSInitializerOwner @NotNull [] getDeclarations() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JSInitializerOwner.class).toArray(JSInitializerOwner[]::new);
  }

  @Override
  public JSVariable @NotNull [] getVariables() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JSVariable.class).toArray(JSVariable[]::new);
  }

  @Override
  public JSVariable @NotNull [] getStubSafeVariables() {
    JSVarStatementStub stub = getStub();
    if (stub == null) return getVariables();
    List<JSVariable> variables = new ArrayList<>();
    // Only direct child stubs are looked at, and those whose PSI is not a JSVariable are skipped.
    for (StubElement child : stub.getChildrenStubs()) {
      if (child.getPsi() instanceof JSVariable) variables.add((JSVariable)child.getPsi());
    }
    return variables.toArray(JSVariable[]::new);
  }
}
