package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.stubs.TypeScriptInterfaceStub;
import com.intellij.lang.javascript.psi.util.JSUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of an interface declaration: interface I<T> { ... }.
 */
public class TypeScriptInterfaceImpl extends StubBasedPsiElementBase<TypeScriptInterfaceStub> implements TypeScriptInterface {
  public TypeScriptInterfaceImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptInterfaceImpl(@NotNull TypeScriptInterfaceStub stub) {
    super(stub, JSStubElementTypes.TYPESCRIPT_INTERFACE);
  }

  @Override
  public @Nullable JSFunction findFunctionByNameAndKind(@Nullable String name, @NotNull JSFunction.FunctionKind kind) {
    return JSUtils.findFunctionByNameAndKind(this, name, kind);
  }
}
