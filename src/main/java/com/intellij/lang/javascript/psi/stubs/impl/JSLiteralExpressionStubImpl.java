/*
 * Carries a literal's significant value through the stub. The value is taken from the PSI when the
 * stub is built, written after the base data as a presence flag plus UTF text, and read back in
 * that order by the stream constructor. The stub itself answers getSignificantValue, and createPsi
 * turns it back into a JSLiteralExpressionImpl.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.impl.JSLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSLiteralExpressionStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stub of a literal that a framework's indexing asked to keep: it keeps the literal's significant value, written after
 * the flags.
 */
public final class JSLiteralExpressionStubImpl extends JSStubBase<JSLiteralExpression> implements JSLiteralExpressionStub {
  private final @Nullable String mySignificantValue;

  public JSLiteralExpressionStubImpl(JSLiteralExpression psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
    mySignificantValue = psi.getSignificantValue();
  }

  public JSLiteralExpressionStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
    // super has already read the flags and markers, which matches serialize writing the base data
    // first; a false flag gives null.
    mySignificantValue = dataStream.readBoolean() ? dataStream.readUTF() : null;
  }

  @Override
  public void serialize(@NotNull StubOutputStream dataStream) throws IOException {
    super.serialize(dataStream);
    // The boolean lets null round-trip: null writes only false, while any text, even an empty one,
    // writes true and then the string.
    dataStream.writeBoolean(mySignificantValue != null);
    if (mySignificantValue != null) dataStream.writeUTF(mySignificantValue);
  }

  @Override
  public @Nullable String getSignificantValue() {
    return mySignificantValue;
  }

  @Override
  public JSLiteralExpression createPsi() {
    return new JSLiteralExpressionImpl(this, getStubType());
  }
}
