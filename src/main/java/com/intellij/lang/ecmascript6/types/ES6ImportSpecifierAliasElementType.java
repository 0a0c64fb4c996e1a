/*
 * Stub element type for an import specifier alias. The platform uses createStub to capture a
 * parsed alias as a stub, deserialize to rebuild that stub from the index stream, and construct to
 * wrap a syntax node in its PSI class. The class holds no state of its own, and each method only
 * selects the implementation class.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportSpecifierAliasImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportSpecifierAliasStub;
import com.intellij.lang.ecmascript6.stubs.impl.ES6ImportSpecifierAliasStubImpl;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ImportSpecifierAliasElementType extends JSStubElementType<ES6ImportSpecifierAliasStub, ES6ImportSpecifierAlias> {
  public ES6ImportSpecifierAliasElementType() {
    // Name registered for this element type through the base constructor.
    super("IMPORT_SPECIFIER_ALIAS");
  }

  @NotNull
  @Override
  public ES6ImportSpecifierAliasStub createStub(@NotNull ES6ImportSpecifierAlias psi, StubElement parentStub) {
    // The stub constructor reads what it needs from the PSI; the parent stub places it in the
    // tree.
    return new ES6ImportSpecifierAliasStubImpl(psi, parentStub);
  }

  @NotNull
  @Override
  public ES6ImportSpecifierAliasStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub)
    throws IOException {
    // Reading is delegated to the stub constructor, whose order must agree with how this stub was
    // written.
    return new ES6ImportSpecifierAliasStubImpl(dataStream, parentStub);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // A new wrapper is built on each call, so null is never returned despite the annotation.
    return new ES6ImportSpecifierAliasImpl(node);
  }
}
