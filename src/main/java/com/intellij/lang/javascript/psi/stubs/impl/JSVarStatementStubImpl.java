/*
 * Stub for a variable statement that keeps only its declaration keyword. The keyword is packed
 * into the stub's flags when the stub is built from PSI and read back from them later. It can be
 * null, because the flag element is nullable.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.index.flags.FlagsStructure;
import com.intellij.lang.javascript.index.flags.NullableEnumStructureElement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.impl.JSVarStatementImpl;
import com.intellij.lang.javascript.psi.stubs.JSVarStatementStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSVarStatementStubImpl extends JSStubBase<JSVarStatement> implements JSVarStatementStub {
  /**
   * Nullable enum flag, so a statement without a recognised keyword can still be stored and read
   * back as null.
   */
  private static final NullableEnumStructureElement<JSVarStatement.VarKeyword> VAR_KEYWORD_FLAG = new NullableEnumStructureElement<>(JSVarStatement.VarKeyword.class);
  /**
   * The structure holds only the keyword flag; subclasses can reference it as a protected field.
   */
  protected static final FlagsStructure FLAGS_STRUCTURE = new FlagsStructure(VAR_KEYWORD_FLAG);
  
  public JSVarStatementStubImpl(JSVarStatement element, StubElement parent,@NotNull IStubElementType elementType) {
    // The keyword is encoded into an otherwise zero flag word before the base class stores it.
    super(element, parent, elementType, writeFlag(0, FLAGS_STRUCTURE, VAR_KEYWORD_FLAG, element.getVarKeyword()));
  }

  public JSVarStatementStubImpl(StubInputStream dataStream, StubElement parentStub,
                                @NotNull IStubElementType elementType) throws IOException {
    super(dataStream, parentStub, elementType);
  }

  /** 
   * Creates the stub with all flags cleared. Do not use.
   */
  @ApiStatus.Obsolete
  public JSVarStatementStubImpl(StubElement parentStub, @NotNull IStubElementType elementType) {
    // With all flags zero, getVarKeyword reads back whatever value the zero bits encode, not the
    // element's real keyword.
    super(parentStub, elementType, 0);
  }

  @Override
  public JSVarStatement createPsi() {
    return new JSVarStatementImpl(this);
  }

  @Override
  @NotNull
  protected FlagsStructure getFlagsStructure() {
    return FLAGS_STRUCTURE;
  }

  @Override
  @Nullable
  public JSVarStatement.VarKeyword getVarKeyword() {
    // Decoded from the same flag bits that the PSI constructor wrote.
    return readFlag(VAR_KEYWORD_FLAG);
  }
}
