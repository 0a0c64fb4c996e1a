package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.stubs.JSBaseTypesIndex;
import com.intellij.lang.javascript.psi.stubs.JSReferenceListStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the reference-list stubs: the reference texts of the list are written after the flags, their count first, and each
 * goes into the base-types index (as the qualified name it writes), so the list is found by the types it extends.
 */
public abstract class JSReferenceListStubBase<T extends JSReferenceList> extends JSStubBase<T> implements JSReferenceListStub<T> {
  private final String @NotNull [] myReferenceTexts;

  protected JSReferenceListStubBase(T psi, StubElement parent, @NotNull IStubElementType elementType) {
    super(psi, parent, elementType);
    myReferenceTexts = psi.getReferenceTexts();
  }

  protected JSReferenceListStubBase(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
    myReferenceTexts = new String[dataStream.readInt()];
    for (int i = 0; i < myReferenceTexts.length; i++) {
      myReferenceTexts[i] = dataStream.readUTF();
    }
  }

  @Override
  public void serialize(@NotNull StubOutputStream dataStream) throws IOException {
    super.serialize(dataStream);
    dataStream.writeInt(myReferenceTexts.length);
    for (String text : myReferenceTexts) {
      dataStream.writeUTF(text);
    }
  }

  @Override
  public void index(@NotNull IndexSink sink) {
    super.index(sink);
    for (String text : myReferenceTexts) {
      sink.occurrence(JSBaseTypesIndex.KEY, text);
    }
  }

  @Override
  public String @NotNull [] getReferenceTexts() {
    return myReferenceTexts;
  }
}
