package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.stubs.impl.JSNamedObjectStubBase;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a TypeScript function declaration or method: a declaration without a body is an overload of the declarations of the
 * same name next to it, which end in the implementation.
 */
public class TypeScriptFunctionImpl extends JSFunctionImpl<JSStubElement<? extends TypeScriptFunction>> implements TypeScriptFunction {
  public TypeScriptFunctionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptFunctionImpl(@NotNull JSStubElement<? extends TypeScriptFunction> stub, @NotNull IStubElementType type) {
    super(stub, type);
  }

  /** The name kept in the stub where the function is built from one, else read from the tree. */
  @Override
  public @Nullable String getName() {
    return getStub() instanceof JSNamedObjectStubBase<?> stub ? stub.getName() : super.getName();
  }

  @Override
  public boolean isOverloadDeclaration() {
    return getBlock() == null;
  }

  @Override
  public boolean isOverloadImplementation() {
    return !isOverloadDeclaration() && !getOverloadDeclarations().isEmpty();
  }

  @Override
  public @NotNull List<TypeScriptFunction> getOverloadDeclarations() {
    if (isOverloadDeclaration()) return List.of();
    List<TypeScriptFunction> result = new ArrayList<>();
    for (TypeScriptFunction previous = sameNamed(PsiTreeUtil.getPrevSiblingOfType(this, TypeScriptFunction.class));
         previous != null && previous.isOverloadDeclaration();
         previous = sameNamed(PsiTreeUtil.getPrevSiblingOfType(previous, TypeScriptFunction.class))) {
      result.add(previous);
    }
    Collections.reverse(result);
    return result;
  }

  @Override
  public @Nullable TypeScriptFunction getNextOverloadOrImplementation() {
    return isOverloadDeclaration() ? sameNamed(PsiTreeUtil.getNextSiblingOfType(this, TypeScriptFunction.class)) : null;
  }

  /** The function where it has this one's name (and is no accessor of it), else null. */
  private @Nullable TypeScriptFunction sameNamed(@Nullable TypeScriptFunction function) {
    return function != null && Objects.equals(function.getName(), getName()) && function.getKind() == getKind() ? function : null;
  }

  @Override
  public @Nullable TypeScriptTypeParameterList getTypeParameterList() {
    return PsiTreeUtil.getChildOfType(this, TypeScriptTypeParameterList.class);
  }

  @Override
  public TypeScriptTypeParameter @NotNull [] getTypeParameters() {
    TypeScriptTypeParameterList list = getTypeParameterList();
    return list != null ? list.getTypeParameters() : new TypeScriptTypeParameter[0];
  }
}
