package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6AssignmentProperty;
import com.intellij.lang.javascript.psi.stubs.JSPropertyStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a property of an object destructuring pattern with a default value: { a = 1 }.
 */
public class ES6AssignmentPropertyImpl extends StubBasedPsiElementBase<JSPropertyStub> implements ES6AssignmentProperty {
  public ES6AssignmentPropertyImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6AssignmentPropertyImpl(@NotNull JSPropertyStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
