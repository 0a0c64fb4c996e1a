/*
 * Implements the PSI element for a method in a TypeScript object literal. It takes its property
 * and function behaviour from JSFunctionPropertyImpl and adds access to the method's generic type
 * parameters.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionProperty;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.impl.JSFunctionPropertyImpl;
import com.intellij.lang.javascript.psi.stubs.JSFunctionPropertyStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a method of a TypeScript object literal.
 */
public class TypeScriptFunctionPropertyImpl extends JSFunctionPropertyImpl implements TypeScriptFunctionProperty {
  public TypeScriptFunctionPropertyImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Used when the element is restored from a stub instead of parsed from source.
   */
  public TypeScriptFunctionPropertyImpl(@NotNull JSFunctionPropertyStub<TypeScriptFunctionProperty> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  @Override
  public @Nullable TypeScriptTypeParameterList getTypeParameterList() {
    // Only direct children are looked at, so a type parameter list nested deeper, for example
    // inside a parameter's type, is never returned.
    return PsiTreeUtil.getChildOfType(this, TypeScriptTypeParameterList.class);
  }

  @Override
  public TypeScriptTypeParameter @NotNull [] getTypeParameters() {
    TypeScriptTypeParameterList list = getTypeParameterList();
    // Returns an empty array, not null, when the method declares no type parameters.
    return list != null ? list.getTypeParameters() : new TypeScriptTypeParameter[0];
  }
}
