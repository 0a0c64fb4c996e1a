/*
 * Element type for shorthand properties inside destructuring patterns: it builds the PSI object
 * for a parsed node, creates stubs from PSI or reads them back from a stub stream, and decides per
 * node whether a stub is worth keeping.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSDestructuringShorthandedProperty;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.impl.JSDestructuringPropertyBase;
import com.intellij.lang.javascript.psi.impl.JSDestructuringShorthandedPropertyImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSDestructuringShorthandedPropertyStubImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDestructuringShorthandedPropertyElementType extends JSStubElementType<JSStubElement<JSDestructuringShorthandedProperty>,
  JSDestructuringShorthandedProperty> {
  public JSDestructuringShorthandedPropertyElementType() {
    super("DESTRUCTURING_SHORTHANDED_PROPERTY");
  }

  @Nullable
  @Override
  public JSDestructuringProperty construct(@NotNull ASTNode node) {
    return new JSDestructuringShorthandedPropertyImpl(node);
  }

  @NotNull
  @Override
  public JSDestructuringShorthandedPropertyStubImpl createStub(@NotNull JSDestructuringShorthandedProperty psi, StubElement parentStub) {
    return new JSDestructuringShorthandedPropertyStubImpl(psi, parentStub);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // A stub is made only when the node has an enclosing destructuring element and that element
    // passes the var-container rule in JSVarStatementElementType; a null destructuring element
    // gives false.
    ASTNode destructuringElement = JSDestructuringPropertyBase.getDestructuringElement(node);
    return destructuringElement != null && JSVarStatementElementType.shouldCreateStubForVarContainer(destructuringElement);
  }

  @NotNull
  @Override
  public JSDestructuringShorthandedPropertyStubImpl deserialize(@NotNull StubInputStream dataStream, StubElement parentStub)
    throws IOException {
    // The stub reads its own data back from the stream, so no field handling happens here.
    return new JSDestructuringShorthandedPropertyStubImpl(dataStream, parentStub);
  }

  /**
   * Reports false for every property, so no property of this type asks to be indexed as a symbol,
   * even when it has a stub.
   */
  @Override
  public boolean shouldIndexSymbol(@NotNull JSDestructuringShorthandedProperty psi) {
    return false;
  }
}
