/*
 * Pairs a call signature's PSI with its stub. One constructor builds the stub from the tree, the
 * other rebuilds it from the stub stream, and createPsi turns a stub back into a PSI node. Both
 * constructors fix the element type to CALL_SIGNATURE, so a stub is read back under the same type
 * it was written with.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptCallSignatureImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptCallSignatureStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a call or construct signature of an interface or object type; it stores nothing beyond the base stub data.
 */
public final class TypeScriptCallSignatureStubImpl extends JSStubBase<TypeScriptCallSignature> implements TypeScriptCallSignatureStub {
  public TypeScriptCallSignatureStubImpl(TypeScriptCallSignature psi, StubElement parent) {
    super(psi, parent, JSStubElementTypes.CALL_SIGNATURE);
  }

  /**
   * Reading is left wholly to JSStubBase, because this class declares no fields that would need
   * their own read step.
   */
  public TypeScriptCallSignatureStubImpl(@NotNull StubInputStream dataStream, StubElement parent) throws IOException {
    super(dataStream, parent, JSStubElementTypes.CALL_SIGNATURE);
  }

  @Override
  public TypeScriptCallSignature createPsi() {
    // getStubType() gives the PSI the same CALL_SIGNATURE type the stub was made with.
    return new TypeScriptCallSignatureImpl(this, getStubType());
  }
}
