/*
 * Element type for computed property names, registered under the debug name COMPUTED_NAME. It
 * builds ES6ComputedNameImpl from an AST node and creates an ES6ComputedNameStubImpl from that PSI
 * during indexing. deserialize rebuilds the same stub class from a StubInputStream, and both stub
 * paths pass this element type itself.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.ecmascript6.psi.impl.ES6ComputedNameImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ComputedNameStub;
import com.intellij.lang.ecmascript6.stubs.impl.ES6ComputedNameStubImpl;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ComputedNameElementType extends JSStubElementType<ES6ComputedNameStub, ES6ComputedName> {
  public ES6ComputedNameElementType() {
    super("COMPUTED_NAME");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new ES6ComputedNameImpl(node);
  }

  @Override
  public @NotNull ES6ComputedNameStub createStub(@NotNull ES6ComputedName psi, StubElement parentStub) {
    return new ES6ComputedNameStubImpl(psi, parentStub, this);
  }

  @Override
  public @NotNull ES6ComputedNameStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // A read failure surfaces as IOException to the caller; no fallback stub is made.
    return new ES6ComputedNameStubImpl(dataStream, parentStub, this);
  }
}
