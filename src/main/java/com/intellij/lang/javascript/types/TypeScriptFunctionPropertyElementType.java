/*
 * Wires TypeScript function properties into the function-property element type base class.
 * createStub converts a parsed TypeScriptFunctionProperty to a TypeScriptFunctionPropertyStubImpl,
 * and deserialize rebuilds that same stub class from a StubInputStream. construct returns a
 * TypeScriptFunctionPropertyImpl for an AST node.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionProperty;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionPropertyImpl;
import com.intellij.lang.javascript.psi.stubs.JSFunctionPropertyStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptFunctionPropertyStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptFunctionPropertyElementType
  extends JSFunctionPropertyElementType<JSFunctionPropertyStub<TypeScriptFunctionProperty>, TypeScriptFunctionProperty> {
  public TypeScriptFunctionPropertyElementType() {
    super("TYPESCRIPT_FUNCTION_PROPERTY");
  }

  @NotNull
  @Override
  public JSFunctionPropertyStub<TypeScriptFunctionProperty> createStub(@NotNull final TypeScriptFunctionProperty psi,
                                                                       final StubElement parentStub) {
    // The stub type is parameterised by TypeScriptFunctionProperty, so stubs built here are typed
    // to the TypeScript PSI rather than to a generic function property.
    return new TypeScriptFunctionPropertyStubImpl(psi, parentStub);
  }

  @NotNull
  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    // Marked @NotNull because this method always builds a new PSI object and never returns null.
    return new TypeScriptFunctionPropertyImpl(node);
  }

  @NotNull
  @Override
  public JSFunctionPropertyStub<TypeScriptFunctionProperty> deserialize(@NotNull final StubInputStream dataStream,
                                                                        final StubElement parentStub) throws IOException {
    return new TypeScriptFunctionPropertyStubImpl(dataStream, parentStub);
  }
}
