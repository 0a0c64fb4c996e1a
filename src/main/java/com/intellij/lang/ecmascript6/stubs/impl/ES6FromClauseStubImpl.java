package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.impl.ES6FromClauseImpl;
import com.intellij.lang.ecmascript6.psi.stubs.ES6FromClauseStub;
import com.intellij.lang.javascript.psi.stubs.impl.JSStubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import java.io.IOException;

/**
 * Stub of the from clause of an import or export: from "module".
 */
public final class ES6FromClauseStubImpl extends JSStubBase<ES6FromClause> implements ES6FromClauseStub {
  public ES6FromClauseStubImpl(ES6FromClause psi, StubElement parent) {
    super(psi, parent, ES6StubElementTypes.FROM_CLAUSE);
  }

  public ES6FromClauseStubImpl(StubInputStream dataStream, StubElement parentStub) throws IOException {
    super(dataStream, parentStub, ES6StubElementTypes.FROM_CLAUSE);
  }

  @Override
  public ES6FromClause createPsi() {
    return new ES6FromClauseImpl(this, ES6StubElementTypes.FROM_CLAUSE);
  }
}
