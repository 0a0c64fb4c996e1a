/*
 * Type-argument list element type for type arguments attached to a TSX tag. It builds a
 * TSX-specific PSI class for these lists.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.impl.TypescriptJSXTypeArgumentsListImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TsxTagTypeArgumentListElementType extends TypeScriptTypeArgumentListElementType {

  public TsxTagTypeArgumentListElementType() {
    super("TSX_TAG_TYPE_ARGUMENT_LIST");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    return new TypescriptJSXTypeArgumentsListImpl(node);
  }

  /**
   * This overrides the inherited decision for every node, so these lists are never stubbed and
   * live only in the AST.
   */
  @Override
  public boolean shouldCreateStub(ASTNode node) {
    return false;
  }

}
