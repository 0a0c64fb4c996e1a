package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionProperty;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionPropertyImpl;
import com.intellij.lang.javascript.psi.stubs.JSFunctionPropertyStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Stub of a method of a TypeScript object literal; its parameters and types are stubs of their own, so it stores nothing beyond
 * the base stub data.
 */
public final class TypeScriptFunctionPropertyStubImpl extends JSStubBase<TypeScriptFunctionProperty>
  implements JSFunctionPropertyStub<TypeScriptFunctionProperty> {
  public TypeScriptFunctionPropertyStubImpl(TypeScriptFunctionProperty psi, StubElement parent) {
    super(psi, parent, JSStubElementTypes.TYPESCRIPT_FUNCTION_PROPERTY);
  }

  public TypeScriptFunctionPropertyStubImpl(@NotNull StubInputStream dataStream, StubElement parent) throws IOException {
    super(dataStream, parent, JSStubElementTypes.TYPESCRIPT_FUNCTION_PROPERTY);
  }

  @Override
  public TypeScriptFunctionProperty createPsi() {
    return new TypeScriptFunctionPropertyImpl(this, getStubType());
  }
}
