package com.intellij.lang.javascript.inspections;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Remembers the comments a scope starts with (the file header), so that after code is inserted above them they can be
 * moved back to the top.
 */
public final class FileHeaderKeeper {
  private final @NotNull PsiElement myScope;
  private final @NotNull List<PsiComment> myHeader = new ArrayList<>();

  public FileHeaderKeeper(@NotNull PsiElement scope) {
    myScope = scope;
    for (PsiElement child = scope.getFirstChild(); child instanceof PsiComment || child instanceof PsiWhiteSpace; child = child.getNextSibling()) {
      if (child instanceof PsiComment) myHeader.add((PsiComment)child);
    }
  }

  /** Whether the header is still there and code now stands above it. */
  public boolean canMove() {
    if (myHeader.isEmpty() || !myHeader.get(0).isValid()) return false;
    for (PsiElement child = myScope.getFirstChild(); child != null && child != myHeader.get(0); child = child.getNextSibling()) {
      if (!(child instanceof PsiComment) && !(child instanceof PsiWhiteSpace)) return true;
    }
    return false;
  }

  /** Puts the header comments back at the top of the scope, in their order. */
  public void moveHeader() {
    PsiElement anchor = null;
    for (PsiComment comment : myHeader) {
      anchor = anchor == null ? myScope.addBefore(comment, myScope.getFirstChild()) : myScope.addAfter(comment, anchor);
      comment.delete();
    }
  }
}
