/*
 * Binds the THIS_TYPE node kind to its PSI and stub classes. The stub carries no data of its own:
 * createStub ignores the PSI and deserialize ignores the stream. In both cases the stub is built
 * only from the parent and this element type.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptThisType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptThisTypeImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptThisTypeStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptThisTypeStubImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptThisTypeElementType extends TypeScriptTypeElementType<TypeScriptThisTypeStub, TypeScriptThisType> {
  public TypeScriptThisTypeElementType() {
    super("THIS_TYPE");
  }

  @NotNull
  @Override
  public TypeScriptThisTypeStub createStub(@NotNull TypeScriptThisType psi, StubElement parentStub) {
    // The psi argument is not used, because the stub constructor takes nothing from it.
    return new TypeScriptThisTypeStubImpl(parentStub, this);
  }

  @Nullable
  @Override
  public TypeScriptThisType construct(@NotNull ASTNode node) {
    return new TypeScriptThisTypeImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptThisTypeStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    // Nothing is read from dataStream. The serialized form of this stub must therefore be empty,
    // or the stubs after it would be read from the wrong offset.
    return new TypeScriptThisTypeStubImpl(parentStub, this);
  }
}
