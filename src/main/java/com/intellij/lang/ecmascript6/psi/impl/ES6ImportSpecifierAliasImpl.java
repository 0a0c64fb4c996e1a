package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportSpecifierAliasStub;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of the alias after "as" in an import specifier.
 */
public class ES6ImportSpecifierAliasImpl extends StubBasedPsiElementBase<ES6ImportSpecifierAliasStub> implements ES6ImportSpecifierAlias {
  public ES6ImportSpecifierAliasImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6ImportSpecifierAliasImpl(@NotNull ES6ImportSpecifierAliasStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  /** The local name the alias binds: b in {a as b}. */
  @Override
  public @Nullable String getName() {
    PsiElement nameIdentifier = getNameIdentifier();
    return nameIdentifier != null ? nameIdentifier.getText() : null;
  }

  /** Writes the new name over the alias's name token (b in {a as b}). */
  @Override
  public PsiElement setName(@NotNull String name) {
    PsiElement nameIdentifier = getNameIdentifier();
    if (nameIdentifier != null) nameIdentifier.replace(JSChangeUtil.createTokenElement(this, JSTokenTypes.IDENTIFIER, name));
    return this;
  }

  /** What the reference of the specifier's name resolves to. */
  @Override
  public @Nullable PsiElement findAliasedElement() {
    PsiElement specifier = getParent();
    return specifier != null ? ContainerUtil.getFirstItem(JSResolveResult.resolveChildReferences(specifier)) : null;
  }
}
