package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.stubs.impl.StubTreeUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the element types of TypeScript type nodes: a type is kept in the stub tree only as part of a stubbed
 * declaration, so a type inside code without stubs stays in the syntax tree only.
 */
public abstract class TypeScriptTypeElementType<StubT extends JSStubElement<PsiT>, PsiT extends PsiElement> extends JSStubElementType<StubT, PsiT> {
  protected TypeScriptTypeElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    return StubTreeUtil.checkParentStubShouldCreate(node);
  }
}
