/*
 * A stub-based node for a dynamic import call with no behaviour of its own. It is built either
 * from a parsed tree node or from a stub, and inherits everything else from its base class and
 * interface.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ImportCallStub;
import com.intellij.psi.stubs.IStubElementType;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of a dynamic import call: import("module").
 */
public class ES6ImportCallImpl extends StubBasedPsiElementBase<ES6ImportCallStub> implements ES6ImportCall {
  public ES6ImportCallImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6ImportCallImpl(@NotNull ES6ImportCallStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }
}
