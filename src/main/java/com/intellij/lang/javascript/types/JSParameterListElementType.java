package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.stubs.JSParameterListStub;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Element type of function parameter lists; the dialects give their own PSI and stubs.
 */
public abstract class JSParameterListElementType extends JSStubElementType<JSParameterListStub, JSParameterList> {
  public JSParameterListElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }
}
