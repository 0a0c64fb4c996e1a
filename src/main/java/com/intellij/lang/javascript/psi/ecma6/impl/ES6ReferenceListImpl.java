package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.stubs.ES6ReferenceListStub;
import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSReferenceListImpl;

import org.jetbrains.annotations.NotNull;

/**
 * PSI of the extends list of an ES6 class; built from a stub, it gives the stub's reference texts.
 */
public class ES6ReferenceListImpl extends JSReferenceListImpl implements ES6ReferenceList {
  public ES6ReferenceListImpl(@NotNull ASTNode node) {
    super(node);
  }

  public ES6ReferenceListImpl(@NotNull ES6ReferenceListStub stub) {
    super(stub, stub.getStubType());
  }

  @Override
  public String @NotNull [] getReferenceTexts() {
    return getGreenStub() instanceof ES6ReferenceListStub stub ? stub.getReferenceTexts() : super.getReferenceTexts();
  }
}
