/*
 * Stub element type for an exported default binding. Its stub type is the generic
 * ES6ImportedExportedDefaultBindingStub, bound here to ES6ExportedDefaultBinding, so createStub
 * and deserialize both return that parameterised form. construct wraps syntax nodes in the PSI
 * class. The type also overrides symbol indexing, so these elements are stubbed but kept out of
 * the symbol index.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.impl.ES6ExportedDefaultBindingImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportedExportedDefaultBindingStub;
import com.intellij.lang.ecmascript6.stubs.impl.ES6ExportedDefaultBindingStubImpl;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ExportedDefaultBindingElementType
  extends JSStubElementType<ES6ImportedExportedDefaultBindingStub<ES6ExportedDefaultBinding>, ES6ExportedDefaultBinding> {
  public ES6ExportedDefaultBindingElementType() {
    super("EXPORTED_DEFAULT_BINDING");
  }

  @NotNull
  @Override
  public ES6ImportedExportedDefaultBindingStub<ES6ExportedDefaultBinding> createStub(@NotNull ES6ExportedDefaultBinding psi,
                                                                                     StubElement parentStub) {
    // The returned stub is typed by the binding interface, matching the generic argument in the
    // class declaration.
    return new ES6ExportedDefaultBindingStubImpl(psi, parentStub);
  }

  @NotNull
  @Override
  public ES6ImportedExportedDefaultBindingStub<ES6ExportedDefaultBinding> deserialize(@NotNull StubInputStream dataStream,
                                                                                      StubElement parentStub) throws IOException {
    // Rebuilds the same stub class from the stored stream, so stubs saved from createStub come
    // back with the same type argument.
    return new ES6ExportedDefaultBindingStubImpl(dataStream, parentStub);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new ES6ExportedDefaultBindingImpl(node);
  }

  @Override
  public boolean shouldIndexSymbol(@NotNull ES6ExportedDefaultBinding psi) {
    // Answers false for every element, so no exported default binding is offered to the symbol
    // index, whatever the parent type would decide.
    return false;
  }
}
