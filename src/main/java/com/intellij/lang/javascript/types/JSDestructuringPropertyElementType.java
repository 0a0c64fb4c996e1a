/*
 * Links destructuring properties to their PSI and stub classes and sets their stubbing and
 * indexing. The generic stub type is JSStubElement, but createStub and deserialize both return the
 * narrower JSDestructuringPropertyStubImpl. A property gets a stub according to its enclosing
 * destructuring element, yet this type never asks for symbol indexing.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.impl.JSDestructuringPropertyBase;
import com.intellij.lang.javascript.psi.impl.JSDestructuringPropertyImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSDestructuringPropertyStubImpl;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDestructuringPropertyElementType extends JSStubElementType<JSStubElement<JSDestructuringProperty>, JSDestructuringProperty> {
  public JSDestructuringPropertyElementType() {
    super("DESTRUCTURING_PROPERTY");
  }

  @Override
  @NotNull
  public JSDestructuringPropertyStubImpl createStub(@NotNull final JSDestructuringProperty psi, final StubElement parentStub) {
    // The return type is narrowed from the declared JSStubElement<JSDestructuringProperty> to the
    // concrete stub class.
    return new JSDestructuringPropertyStubImpl(psi, parentStub);
  }

  @Override
  @Nullable
  public JSDestructuringProperty construct(@NotNull final ASTNode node) {
    return new JSDestructuringPropertyImpl(node);
  }

  @Override
  @NotNull
  public JSDestructuringPropertyStubImpl deserialize(@NotNull StubInputStream dataStream, StubElement parentStub) throws IOException {
    return new JSDestructuringPropertyStubImpl(dataStream, parentStub);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    // A property is judged by its enclosing destructuring element. If none is found, it gets no
    // stub; otherwise the container rule used by the other destructuring types decides.
    ASTNode element = JSDestructuringPropertyBase.getDestructuringElement(node);
    return element != null && JSVarStatementElementType.shouldCreateStubForVarContainer(element);
  }

  @Override
  //TODO Should destructuring properties referencing global variables be indexed,
  //  may be different for different applications?:
  // <code>
  // "use strict";
  // ({a, b} = self);
  // const {c} = location;
  // </code>
  public boolean shouldIndexSymbol(@NotNull JSDestructuringProperty psi) {
    // Returns false for every property, so a property can be stubbed while this type never
    // requests symbol indexing for it.
    return false;
  }
}
