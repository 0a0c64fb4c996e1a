package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.stubs.impl.StubTreeUtil;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the element types of the members of an interface or object type (call, method, index and property signatures):
 * a member is kept in the stub tree only under a stubbed interface or object type, so the members of a type inside code
 * without stubs stay in the syntax tree only.
 */
public abstract class TypeScriptTypeMemberElementType<StubT extends JSStubElement<PsiT>, PsiT extends PsiElement> extends JSStubElementType<StubT, PsiT> {
  protected TypeScriptTypeMemberElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    return StubTreeUtil.checkParentStubShouldCreate(node);
  }
}
