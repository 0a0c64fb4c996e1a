/*
 * Gives the module text of a require("m") reference and resolves that reference to whatever the
 * module names. Like the other stub elements, it can be built from either the syntax tree or a
 * stub.
 */
package com.intellij.lang.typescript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptExternalModuleReferenceStub;
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of the require("m") part of a TypeScript import-equals declaration.
 */
public class TypeScriptExternalModuleReferenceImpl extends JSStubElementImpl<TypeScriptExternalModuleReferenceStub>
  implements TypeScriptExternalModuleReference {
  public TypeScriptExternalModuleReferenceImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptExternalModuleReferenceImpl(@NotNull TypeScriptExternalModuleReferenceStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @Nullable String getReferenceText() {
    // Reads the string literal child and uses the first half of the pair as the reference text;
    // with no literal child the text is null.
    Pair<String, PsiElement> literal = JSPsiImplUtils.getChildStringLiteralWithText(this);
    return literal == null ? null : literal.first;
  }

  @Override
  public @NotNull Collection<PsiElement> multiResolve() {
    // Module resolution is left to the shared file-reference code, which works from this element,
    // so this class holds no resolve logic of its own.
    return JSFileReferencesUtil.resolveModuleReferences(this);
  }
}
