package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the JavaScript PSI nodes that are their own tree node (no stub): the node built by a
 * composite element type is the PSI element itself.
 */
public class JSElementImpl extends CompositePsiElement implements JSElement {
  public JSElementImpl(IElementType elementType) {
    super(elementType);
  }

  /** The dialect of the nearest stub element, block or file around it, not its element type's language. */
  @Override
  public @NotNull Language getLanguage() {
    return DialectDetector.calculateJSLanguage(this);
  }

  /** Puts a copy of newElement where element stands in its parent, brings the edit into the file's document and returns the copy. */
  public static @NotNull PsiElement replaceInParent(@NotNull PsiElement element, @NotNull PsiElement newElement) {
    ASTNode copy = newElement.getNode().copyElement();
    element.getParent().getNode().replaceChild(element.getNode(), copy);
    PsiDocumentManager.treeEdited(copy.getPsi().getContainingFile());
    return copy.getPsi();
  }
}
