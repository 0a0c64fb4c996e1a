/*
 * Specializes the general JavaScript property element type for ES6 properties. It keeps the
 * JSProperty and JSPropertyStub contracts, but swaps in ES6PropertyImpl and ES6PropertyStubImpl
 * when building PSI and stubs.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.impl.ES6PropertyImpl;
import com.intellij.lang.ecmascript6.stubs.impl.ES6PropertyStubImpl;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.stubs.JSPropertyStub;
import com.intellij.lang.javascript.types.JSPropertyElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class ES6PropertyElementType extends JSPropertyElementType {
  public ES6PropertyElementType() {
    // The name is passed to the JSPropertyElementType constructor rather than the generic stub
    // type.
    super("ES6_PROPERTY");
  }

  @Override
  public JSElement construct(@NotNull final ASTNode node) {
    // Every node of this type becomes an ES6PropertyImpl, exposed only as a JSElement.
    return new ES6PropertyImpl(node);
  }

  @NotNull
  @Override
  public JSPropertyStub createStub(@NotNull final JSProperty psi, final StubElement parentStub) {
    // Any JSProperty is accepted here, not only an ES6PropertyImpl, and its stub is still
    // ES6PropertyStubImpl.
    return new ES6PropertyStubImpl(psi, parentStub);
  }

  @Override
  @NotNull
  public JSPropertyStub deserialize(@NotNull final StubInputStream dataStream, final StubElement parentStub) throws IOException {
    // Reads back what the ES6 stub wrote, in the same order.
    return new ES6PropertyStubImpl(dataStream, parentStub);
  }
}
