package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.stubs.TypeScriptModuleStub;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a namespace or module declaration: namespace N.M { ... }, declare module "m" { ... }.
 */
public class TypeScriptModuleImpl extends StubBasedPsiElementBase<TypeScriptModuleStub> implements TypeScriptModule {
  public TypeScriptModuleImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptModuleImpl(@NotNull TypeScriptModuleStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @Nullable String getExternalModuleText() {
    Pair<String, PsiElement> literal = JSPsiImplUtils.getChildStringLiteralWithText(this);
    return literal == null ? null : literal.first;
  }
}
