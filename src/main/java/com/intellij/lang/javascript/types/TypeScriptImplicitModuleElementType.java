/*
 * Maps the IMPLICIT_MODULE node type to its PSI class and its stub class, so an implicit module
 * can be held either as full PSI or as a lighter stub. createStub captures a stub from a parsed
 * PSI element, deserialize restores the same kind of stub from stored stub data, and construct
 * wraps an AST node in TypeScriptImplicitModuleImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImplicitModule;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptImplicitModuleImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptImplicitModuleStub;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptImplicitModuleStubImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptImplicitModuleElementType extends JSStubElementType<TypeScriptImplicitModuleStub, TypeScriptImplicitModule> {
  public TypeScriptImplicitModuleElementType() {
    // The string passed up is the debug name this element type is known by.
    super("IMPLICIT_MODULE");
  }

  @Override
  public @NotNull TypeScriptImplicitModuleStub createStub(final @NotNull TypeScriptImplicitModule psi, final StubElement parentStub) {
    // The stub takes its data from the PSI element and is linked under parentStub.
    return new TypeScriptImplicitModuleStubImpl(psi, parentStub);
  }

  @Override
  public @Nullable PsiElement construct(final @NotNull ASTNode node) {
    return new TypeScriptImplicitModuleImpl(node);
  }

  @Override
  public @NotNull TypeScriptImplicitModuleStub deserialize(final @NotNull StubInputStream dataStream,
                                                           final StubElement parentStub) throws IOException {
    // The stub impl's stream constructor does the reading, so it must consume fields in the order
    // they were written.
    return new TypeScriptImplicitModuleStubImpl(dataStream, parentStub);
  }
}
