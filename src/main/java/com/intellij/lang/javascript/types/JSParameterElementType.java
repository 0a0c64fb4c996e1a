package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.stubs.JSParameterStub;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Element type of function parameters; the dialects give their own PSI and stubs.
 */
public abstract class JSParameterElementType extends JSStubElementType<JSParameterStub, JSParameter> {
  public JSParameterElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }
}
