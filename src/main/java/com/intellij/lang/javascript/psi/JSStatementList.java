package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * An element that holds statements one after another: a file, a block, embedded content.
 */
public interface JSStatementList extends JSElement {
  /** The statements and declarations directly in the list, in order. */
  default JSSourceElement @NotNull [] getStatementListItems() {
    List<JSSourceElement> items = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSSourceElement) items.add((JSSourceElement)child);
    }
    return items.toArray(new JSSourceElement[0]);
  }
}
