package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.impl.ES6FromClauseImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6FromClauseStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

/**
 * Stub of the from clause of an import or export: from "module"; it stores the module text as written (quotes included, null
 * where the clause has no string) after the base stub data.
 */
public final class ES6FromClauseStubImpl extends JSStubBase<ES6FromClause> implements ES6FromClauseStub {
  private final @Nullable String myReferenceText;

  public ES6FromClauseStubImpl(ES6FromClause psi, StubElement parent) {
    super(psi, parent, ES6StubElementTypes.FROM_CLAUSE);
    myReferenceText = psi.getReferenceText();
  }

  public ES6FromClauseStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, ES6StubElementTypes.FROM_CLAUSE);
    myReferenceText = dataStream.readBoolean() ? dataStream.readUTF() : null;
  }

  @Override
  public void serialize(@NotNull StubOutputStream dataStream) throws IOException {
    super.serialize(dataStream);
    dataStream.writeBoolean(myReferenceText != null);
    if (myReferenceText != null) dataStream.writeUTF(myReferenceText);
  }

  /** The module text as written, with its quotes; null where the clause has no string. */
  public @Nullable String getReferenceText() {
    return myReferenceText;
  }

  @Override
  public ES6FromClause createPsi() {
    return new ES6FromClauseImpl(this, ES6StubElementTypes.FROM_CLAUSE);
  }
}
