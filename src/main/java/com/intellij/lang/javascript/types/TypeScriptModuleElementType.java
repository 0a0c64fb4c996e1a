/*
 * Maps TypeScript module nodes between their three forms: construct turns a parse-tree node into a
 * TypeScriptModuleImpl, createStub builds a stub from an existing module PSI, and deserialize
 * rebuilds that stub from stored data. Both stub paths build TypeScriptModuleStubImpl and hand it
 * the parent stub and this element type.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptModuleImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptModuleStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptModuleStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptModuleElementType extends JSStubElementType<TypeScriptModuleStub, TypeScriptModule> {
  /**
   * The public constructor fixes the debug name TYPESCRIPT_MODULE, while subclasses can use the
   * protected one to register under a name of their own.
   */
  public TypeScriptModuleElementType() {
    this("TYPESCRIPT_MODULE");
  }

  protected TypeScriptModuleElementType(@NotNull String debugName) {
    super(debugName);
  }

  @NotNull
  @Override
  public TypeScriptModuleStub createStub(@NotNull TypeScriptModule psi, final StubElement parentStub) {
    return new TypeScriptModuleStubImpl(psi, parentStub, this);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptModuleImpl(node);
  }

  @NotNull
  @Override
  public TypeScriptModuleStub deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new TypeScriptModuleStubImpl(dataStream, parentStub, this);
  }
}
