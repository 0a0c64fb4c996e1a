/*
 * Gives an object type node its PSI element, built either from a parsed AST node or from its stub,
 * and lists the type members written inside it.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.stubs.TypeScriptObjectTypeStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

/**
 * PSI of an object type node.
 */
public class TypeScriptObjectTypeImpl extends JSStubElementImpl<TypeScriptObjectTypeStub> implements TypeScriptObjectType {
  /**
   * Built over a parsed AST node.
   */
  public TypeScriptObjectTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Built from the stored stub together with the element type it was saved under.
   */
  public TypeScriptObjectTypeImpl(@NotNull TypeScriptObjectTypeStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public TypeScriptTypeMember @NotNull [] getTypeMembers() {
    // Only direct children count, in source order; members of a nested object type belong to that
    // inner type, and an empty body gives an empty array.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, TypeScriptTypeMember.class).toArray(new TypeScriptTypeMember[0]);
  }
}
