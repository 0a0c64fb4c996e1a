/*
 * Reads a type reference such as a.B<C> from its children. The qualified name is the text of every
 * child before the type argument list, and the type arguments are the type children of that list.
 * Both are worked out from the tree on each call.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.stubs.TypeScriptSingleTypeStub;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a single type node.
 */
public class TypeScriptSingleTypeImpl extends JSStubElementImpl<TypeScriptSingleTypeStub> implements TypeScriptSingleType {
  public TypeScriptSingleTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptSingleTypeImpl(@NotNull TypeScriptSingleTypeStub stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @Nullable String getQualifiedTypeName() {
    StringBuilder name = new StringBuilder();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Stops at the argument list, so for Map<K, V> only Map is collected.
      if (child instanceof TypeScriptTypeArgumentList) break;
      if (child instanceof PsiWhiteSpace || child instanceof PsiComment) continue;
      name.append(child.getText());
    }
    // A node with no text before its arguments gives null rather than an empty string.
    return name.length() > 0 ? name.toString() : null;
  }

  @Override
  public JSTypeDeclaration @NotNull [] getTypeArguments() {
    TypeScriptTypeArgumentList arguments = PsiTreeUtil.getChildOfType(this, TypeScriptTypeArgumentList.class);
    // A reference without type arguments gets an empty array, never null.
    if (arguments == null) return new JSTypeDeclaration[0];
    // Only direct type children of the list are returned, in source order.
    return PsiTreeUtil.getChildrenOfTypeAsList(arguments, JSTypeDeclaration.class).toArray(new JSTypeDeclaration[0]);
  }
}
