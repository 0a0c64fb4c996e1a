// Stand-in for the host platform's LanguageFolding: the folding builders registered for languages (lang.foldingBuilder).
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LanguageFolding extends LanguageExtension<FoldingBuilder> {
  public static final LanguageFolding INSTANCE = new LanguageFolding();

  private LanguageFolding() {
    super("com.intellij.lang.foldingBuilder");
  }

  /** The regions the builder gives for the element's tree, none without a builder or a tree. */
  public static FoldingDescriptor @NotNull [] buildFoldingDescriptors(@Nullable FoldingBuilder builder, @NotNull PsiElement root,
                                                                      @NotNull Document document, boolean quick) {
    ASTNode node = root.getNode();
    if (builder == null || node == null) return new FoldingDescriptor[0];
    return builder.buildFoldRegions(node, document);
  }
}
