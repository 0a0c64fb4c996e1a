package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.stubs.JSPropertyStub;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Element type of object literal properties; the dialects give their own PSI and stubs.
 */
public abstract class JSPropertyElementType extends JSStubElementType<JSPropertyStub, JSProperty> {
  public JSPropertyElementType(@NonNls @NotNull String debugName) {
    super(debugName);
  }
}
