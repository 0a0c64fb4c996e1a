package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stub of an element with a name: the name is taken from the PSI and written after the flags.
 */
public abstract class JSNamedObjectStubBase<T extends PsiElement> extends JSStubBase<T> {
  protected static final FlagsStructure FLAGS_STRUCTURE = new FlagsStructure(JSStubBase.FLAGS_STRUCTURE);

  private final @Nullable String myName;

  protected JSNamedObjectStubBase(T psi, StubElement parent, @NotNull IStubElementType elementType, int flags) {
    super(psi, parent, elementType, flags);
    myName = psi instanceof PsiNamedElement ? ((PsiNamedElement)psi).getName() : null;
  }

  protected JSNamedObjectStubBase(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
    myName = dataStream.readBoolean() ? dataStream.readUTF() : null;
  }

  @Override
  protected @NotNull FlagsStructure getFlagsStructure() {
    return FLAGS_STRUCTURE;
  }

  public @Nullable String getName() {
    return myName;
  }

  @Override
  public void serialize(@NotNull StubOutputStream dataStream) throws IOException {
    super.serialize(dataStream);
    dataStream.writeBoolean(myName != null);
    if (myName != null) dataStream.writeUTF(myName);
  }
}
