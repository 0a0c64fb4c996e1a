/*
 * Models the type parameter list of a generic declaration, built from a parsed node or its stub,
 * and returns the parameters written directly inside its angle brackets, in source order.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeParameterListStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of the type parameters of a generic declaration: <T, U extends T = string>.
 */
public class TypeScriptTypeParameterListImpl extends JSStubElementImpl<TypeScriptTypeParameterListStub> implements TypeScriptTypeParameterList {
  /**
   * Built over a parsed AST node.
   */
  public TypeScriptTypeParameterListImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from the stub and its element type.
   */
  public TypeScriptTypeParameterListImpl(@NotNull TypeScriptTypeParameterListStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public TypeScriptTypeParameter @NotNull [] getTypeParameters() {
    // Direct children only, so for <T, U extends T = string> the result is T and U; the T inside
    // U's constraint is part of that constraint, not of the list.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, TypeScriptTypeParameter.class).toArray(new TypeScriptTypeParameter[0]);
  }
}
