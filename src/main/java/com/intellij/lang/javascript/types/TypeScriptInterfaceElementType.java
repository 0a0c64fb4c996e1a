/*
 * Stub element type for TYPESCRIPT_INTERFACE nodes, extending JSStubElementType directly. An
 * interface enters the stub tree through createStub from a parsed element and is restored through
 * deserialize from stored stub data. construct produces TypeScriptInterfaceImpl from an AST node
 * when full PSI is needed. No element type reference is passed to the stub constructors here.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptInterfaceImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptInterfaceStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptInterfaceStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptInterfaceElementType extends JSStubElementType<TypeScriptInterfaceStub,TypeScriptInterface> {
  public TypeScriptInterfaceElementType() {
    super("TYPESCRIPT_INTERFACE");
  }

  @Override
  @NotNull
  public TypeScriptInterfaceStub createStub(final @NotNull TypeScriptInterface psi, final StubElement parentStub) {
    // The stub takes its data from the parsed interface and hangs under parentStub.
    return new TypeScriptInterfaceStubImpl(psi, parentStub);
  }

  @Override
  public @Nullable PsiElement construct(final @NotNull ASTNode node) {
    return new TypeScriptInterfaceImpl(node);
  }

  @Override
  @NotNull
  public TypeScriptInterfaceStub deserialize(final @NotNull StubInputStream dataStream, final StubElement parentStub) throws IOException {
    // The stream constructor must read the stored fields in the order they were written.
    return new TypeScriptInterfaceStubImpl(dataStream, parentStub);
  }
}
