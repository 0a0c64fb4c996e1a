/*
 * Models the angle-bracketed type argument list of a generic reference or call, returning its
 * arguments as the type children written directly inside it, in source order.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeArgumentListStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of the type arguments of a generic reference or call: <A, B>.
 */
public class TypeScriptTypeArgumentListImpl extends JSStubElementImpl<TypeScriptTypeArgumentListStub> implements TypeScriptTypeArgumentList {
  public TypeScriptTypeArgumentListImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptTypeArgumentListImpl(@NotNull TypeScriptTypeArgumentListStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public TypeScriptType @NotNull [] getTypeArguments() {
    // Only direct type children count, so for <A<B>, C> the result is A<B> and C; the inner B
    // belongs to A's own list.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, TypeScriptType.class).toArray(new TypeScriptType[0]);
  }
}
