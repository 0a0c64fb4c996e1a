package com.intellij.lang.javascript.types;

import com.intellij.lang.ecmascript6.psi.impl.ES6FieldStatementImpl;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.stubs.JSVarStatementStub;

/**
 * Element type of a class field statement: the fields declared by one statement in a class body.
 */
public final class ES6FieldStatementElementType extends JSTreeOnlyStubElementType<JSVarStatementStub, JSVarStatement> {
  public ES6FieldStatementElementType() {
    super("FIELD_STATEMENT", ES6FieldStatementImpl::new);
  }
}
