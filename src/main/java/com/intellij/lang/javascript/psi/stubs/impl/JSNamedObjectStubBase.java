package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.index.flags.BooleanStructureElement;
import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.stubs.ES6ExportedNamesIndex;
import com.intellij.lang.javascript.psi.stubs.JSSymbolIndex2;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stub of an element with a name: the name is taken from the PSI and written after the flags. Whether the name goes into
 * the symbol index is asked of the element type once, from the PSI, and kept in the flags, and so is whether the declaration
 * is marked export (its name then goes into the exported-names index).
 */
public abstract class JSNamedObjectStubBase<T extends PsiElement> extends JSStubBase<T> {
  private static final BooleanStructureElement INDEXED_SYMBOL_FLAG = new BooleanStructureElement();
  private static final BooleanStructureElement EXPORTED_FLAG = new BooleanStructureElement();
  protected static final FlagsStructure FLAGS_STRUCTURE = new FlagsStructure(JSStubBase.FLAGS_STRUCTURE, INDEXED_SYMBOL_FLAG, EXPORTED_FLAG);

  private final @Nullable String myName;

  @SuppressWarnings("unchecked")
  protected JSNamedObjectStubBase(T psi, StubElement parent, @NotNull IStubElementType elementType, int flags) {
    super(psi, parent, elementType, writeFlag(writeFlag(flags, FLAGS_STRUCTURE, INDEXED_SYMBOL_FLAG,
                                                        elementType instanceof JSStubElementType && ((JSStubElementType)elementType).shouldIndexSymbol(psi)),
                                              FLAGS_STRUCTURE, EXPORTED_FLAG, ES6PsiUtil.isExported(psi)));
    myName = psi instanceof PsiNamedElement ? ((PsiNamedElement)psi).getName() : null;
  }

  protected JSNamedObjectStubBase(@NotNull StubInputStream dataStream, StubElement parent, @NotNull IStubElementType elementType)
    throws IOException {
    super(dataStream, parent, elementType);
    myName = dataStream.readBoolean() ? dataStream.readUTF() : null;
  }

  /** A stub made without its PSI: the name is given, and the name is not indexed. */
  protected JSNamedObjectStubBase(@Nullable String name, StubElement parent, @NotNull IStubElementType elementType, int flags) {
    super(parent, elementType, flags);
    myName = name;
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

  /** A named element whose type indexes its symbol is found by its name in the symbol index; an exported one in the exported-names index. */
  @Override
  public void index(@NotNull IndexSink sink) {
    super.index(sink);
    if (myName != null && readFlag(INDEXED_SYMBOL_FLAG)) sink.occurrence(JSSymbolIndex2.KEY, myName);
    if (myName != null && readFlag(EXPORTED_FLAG)) sink.occurrence(ES6ExportedNamesIndex.KEY, myName);
  }
}
