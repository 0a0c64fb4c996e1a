/*
 * Stores a template literal the same way the literal stub does. The element type is fixed to
 * STRING_TEMPLATE_EXPRESSION in both constructors, so callers pass no type. The significant value
 * is read from the PSI, saved as a presence flag and UTF text after the base data, and restored in
 * that order; createPsi rebuilds a JSStringTemplateExpressionImpl.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.impl.JSStringTemplateExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSLiteralExpressionStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stub of a template literal: it keeps the literal's significant value, written after the flags.
 */
public final class JSStringTemplateExpressionStubImpl extends JSStubBase<JSLiteralExpression> implements JSLiteralExpressionStub {
  private final @Nullable String mySignificantValue;

  public JSStringTemplateExpressionStubImpl(JSLiteralExpression psi, StubElement parent) {
    super(psi, parent, JSStubElementTypes.STRING_TEMPLATE_EXPRESSION);
    mySignificantValue = psi.getSignificantValue();
  }

  public JSStringTemplateExpressionStubImpl(@NotNull StubInputStream dataStream, StubElement parent) throws IOException {
    super(dataStream, parent, JSStubElementTypes.STRING_TEMPLATE_EXPRESSION);
    // This must mirror serialize: super reads the base data first, then comes the flag, then the
    // text only if the flag was true.
    mySignificantValue = dataStream.readBoolean() ? dataStream.readUTF() : null;
  }

  @Override
  public void serialize(@NotNull StubOutputStream dataStream) throws IOException {
    super.serialize(dataStream);
    // Null is written as a single false, so a template with no significant value comes back as
    // null rather than as text.
    dataStream.writeBoolean(mySignificantValue != null);
    if (mySignificantValue != null) dataStream.writeUTF(mySignificantValue);
  }

  @Override
  public @Nullable String getSignificantValue() {
    return mySignificantValue;
  }

  @Override
  public JSLiteralExpression createPsi() {
    return new JSStringTemplateExpressionImpl(this, getStubType());
  }
}
