package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportedBindingStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.psi.PsiElement;
import java.util.Collection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of the default binding of an import declaration: import a from "m".
 */
public class ES6ImportedBindingImpl extends StubBasedPsiElementBase<ES6ImportedBindingStub> implements ES6ImportedBinding {
  public ES6ImportedBindingImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6ImportedBindingImpl(@NotNull ES6ImportedBindingStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public boolean isNamespaceImport() {
    return getNode().findChildByType(JSTokenTypes.MULT) != null;
  }

  /** The local name the binding declares. */
  @Override
  public @Nullable String getName() {
    return getDeclaredName();
  }

  /** What the references of the binding resolve to. */
  @Override
  public @NotNull Collection<PsiElement> findReferencedElements() {
    return JSResolveResult.resolveChildReferences(this);
  }
}
