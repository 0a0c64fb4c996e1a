/*
 * Keeps a JSX attribute's name and value in a plain StubBase, outside the JavaScript stub base, so
 * it writes no flags and no framework markers. The stream is just the name, a presence flag, then
 * the value. createPsi rebuilds a JSXmlAttributeImpl, and index adds no keys.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.e4x.impl.JSXmlAttributeImpl;
import com.intellij.psi.impl.source.xml.stub.XmlAttributeStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stub of an attribute of a JSX tag: its name and value, as written by serialize and read back in the same order.
 */
public final class JSXmlAttributeStubImpl extends StubBase<JSXmlAttributeImpl> implements XmlAttributeStub<JSXmlAttributeImpl> {
  private final String myName;
  /**
   * Null means the attribute had no value; the stream keeps that apart from an empty value.
   */
  private final @Nullable String myValue;

  public JSXmlAttributeStubImpl(@NotNull JSXmlAttributeImpl psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(parent, elementType);
    myName = psi.getName();
    myValue = psi.getValue();
  }

  public JSXmlAttributeStubImpl(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(parent, elementType);
    // The name is read with no presence flag, to match serialize, so the name has to be non-null
    // when it is written.
    myName = dataStream.readUTF();
    myValue = dataStream.readBoolean() ? dataStream.readUTF() : null;
  }

  public void serialize(@NotNull StubOutputStream dataStream) throws IOException {
    dataStream.writeUTF(myName);
    dataStream.writeBoolean(myValue != null);
    if (myValue != null) dataStream.writeUTF(myValue);
  }

  public JSXmlAttributeImpl createPsi() {
    return new JSXmlAttributeImpl(this, getStubType());
  }

  /**
   * Empty: attribute stubs put no keys into any index.
   */
  public void index(@NotNull IndexSink sink) {
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public @Nullable String getValue() {
    return myValue;
  }
}
