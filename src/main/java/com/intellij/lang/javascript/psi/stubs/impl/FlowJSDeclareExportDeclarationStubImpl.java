/*
 * Holds the stub of a Flow declaration of a module's exports. One constructor builds it from the
 * parsed element while the file is indexed, and the other rebuilds it from the stub stream.
 * createPsi then turns the stub back into a PSI element backed by it.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.flow.psi.impl.FlowJSDeclareExportDeclarationImpl;
import com.intellij.lang.javascript.psi.ecma6.FlowJSDeclareExportDeclaration;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a Flow declaration of a module's exports; it stores nothing beyond the base stub data.
 */
public final class FlowJSDeclareExportDeclarationStubImpl extends JSStubBase<FlowJSDeclareExportDeclaration> {
  /**
   * Takes the element type from the caller, so the same class can serve any element type
   * registered for this declaration.
   */
  public FlowJSDeclareExportDeclarationStubImpl(FlowJSDeclareExportDeclaration psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
  }

  /**
   * The base constructor reads the base stub data, the only data this stub has, so nothing more is
   * read here.
   */
  public FlowJSDeclareExportDeclarationStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
  }

  @Override
  public FlowJSDeclareExportDeclaration createPsi() {
    // The new PSI gets this stub together with the element type the stub was made with.
    return new FlowJSDeclareExportDeclarationImpl(this, getStubType());
  }
}
