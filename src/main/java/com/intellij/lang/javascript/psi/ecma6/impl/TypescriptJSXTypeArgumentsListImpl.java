/*
 * Implements a type-argument list for TypeScript generics written in JSX. `getTypeArguments` scans
 * the generic-argument children and, for each one, takes the TypeScript type node under that
 * child's first node. Children that have no such node are skipped, so the array can be shorter
 * than the number of arguments written.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypeArgumentListStub;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class TypescriptJSXTypeArgumentsListImpl extends JSStubElementImpl<TypeScriptTypeArgumentListStub> implements TypeScriptTypeArgumentList {
  public TypescriptJSXTypeArgumentsListImpl(ASTNode node) {
    super(node);
  }

  @Override
  public JSTypeDeclaration @NotNull [] getTypeArguments() {
    List<JSTypeDeclaration> result = new ArrayList<>();

    // Each generic argument child wraps its type one level down, under its first child node.
    for (PsiElement c: findChildrenByType(JSStubElementTypes.XML_JS_GENERIC_ARG_SCRIPT)) {
      ASTNode n = c.getNode().getFirstChildNode();
      if (n != null) {
        n = n.findChildByType(TypeScriptElementTypes.TYPESCRIPT_TYPES);
        if (n != null) {
          result.add((JSTypeDeclaration) n.getPsi());
        }
      }
    }
    // An empty list gives the shared empty array constant.
    return result.toArray(JSTypeDeclaration.EMPTY_ARRAY);
  }
}
