/*
 * Element type for assignment properties that links the three representations. construct wraps an
 * AST node in ES6AssignmentPropertyImpl, createStub turns that PSI into a stub during indexing,
 * and deserialize rebuilds the stub from a StubInputStream. It reuses JSPropertyElementType and
 * overrides only the debug name and these three factories.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6AssignmentProperty;
import com.intellij.lang.ecmascript6.psi.impl.ES6AssignmentPropertyImpl;
import com.intellij.lang.ecmascript6.stubs.impl.ES6AssignmentPropertyStubImpl;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.stubs.JSPropertyStub;
import com.intellij.lang.javascript.types.JSPropertyElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class ES6AssignmentPropertyElementType extends JSPropertyElementType {
  public ES6AssignmentPropertyElementType() {
    super("ASSIGNMENT_PROPERTY");
  }

  @Override
  public ES6AssignmentProperty construct(final @NotNull ASTNode node) {
    return new ES6AssignmentPropertyImpl(node);
  }

  @Override
  public @NotNull ES6AssignmentPropertyStubImpl createStub(final @NotNull JSProperty psi, final StubElement parentStub) {
    // Casts the JSProperty to ES6AssignmentProperty, so any other property kind passed here throws
    // ClassCastException. This element type is not handed to the stub, unlike in deserialize.
    return new ES6AssignmentPropertyStubImpl((ES6AssignmentProperty)psi, parentStub);
  }

  @Override
  public @NotNull JSPropertyStub deserialize(final @NotNull StubInputStream dataStream, final StubElement parentStub) throws IOException {
    return new ES6AssignmentPropertyStubImpl(dataStream, parentStub, this);
  }
}
