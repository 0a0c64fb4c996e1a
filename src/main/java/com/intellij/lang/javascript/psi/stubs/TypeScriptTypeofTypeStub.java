package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeofType;
import org.jetbrains.annotations.Nullable;

/**
 * Stub of a typeof type node ({@code typeof a.b}).
 */
public interface TypeScriptTypeofTypeStub extends JSStubElement<TypeScriptTypeofType> {
  /** The text of the reference after {@code typeof}; null where it is no plain reference. */
  @Nullable String getReferenceText();
}
