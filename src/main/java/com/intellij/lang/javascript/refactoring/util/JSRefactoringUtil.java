package com.intellij.lang.javascript.refactoring.util;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.openapi.command.undo.DocumentReference;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.command.undo.UndoableAction;
import com.intellij.openapi.project.Project;
import com.intellij.refactoring.listeners.RefactoringEventListener;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

import org.jetbrains.annotations.NotNull;

/**
 * Tree edits that the JavaScript refactorings share.
 */
public final class JSRefactoringUtil {
  private JSRefactoringUtil() {
  }

  /** Removes the initializer of the declaration with the {@code =} before it and the whitespace around that; a declaration without one is left as it is. */
  public static void removeInitializer(@NotNull JSInitializerOwner owner) {
    JSExpression initializer = owner.getInitializer();
    if (initializer == null) return;
    PsiElement first = initializer;
    for (PsiElement previous = first.getPrevSibling(); previous != null; previous = previous.getPrevSibling()) {
      if (previous instanceof PsiWhiteSpace) {
        first = previous;
        continue;
      }
      if (previous.getNode().getElementType() == JSTokenTypes.EQ) {
        first = previous;
        continue;
      }
      break;
    }
    ASTNode parent = initializer.getNode().getTreeParent();
    parent.removeRange(first.getNode(), initializer.getNode().getTreeNext());
  }

  /** The field name behind an accessor of the name: the code style's field prefix before it ({@code name} gives {@code _name}). */
  public static @NotNull String transformAccessorNameToPropertyName(@NotNull String name, @NotNull PsiElement context) {
    return JSCodeStyleSettings.getSettings(context).FIELD_PREFIX + name;
  }

  /** The accessor name for a field or variable name: the name without the code style's field prefix ({@code _name} gives {@code name}). */
  public static @NotNull String transformVarNameToAccessorName(@NotNull String name, @NotNull PsiElement context) {
    String prefix = JSCodeStyleSettings.getSettings(context).FIELD_PREFIX;
    return !prefix.isEmpty() && name.startsWith(prefix) && name.length() > prefix.length() ? name.substring(prefix.length()) : name;
  }

    /** Tells the refactoring listeners when the current command, the refactoring of that id, is undone. */
  public static void registerRefactoringUndo(@NotNull Project project, @NotNull String refactoringId) {
    UndoManager.getInstance(project).undoableActionPerformed(new UndoableAction() {
      @Override
      public void undo() {
        project.getMessageBus().syncPublisher(RefactoringEventListener.REFACTORING_EVENT_TOPIC).undoRefactoring(refactoringId);
      }

      @Override
      public void redo() {
      }

      @Override
      public DocumentReference[] getAffectedDocuments() {
        return null;
      }

      @Override
      public boolean isGlobal() {
        return true;
      }
    });
  }
}
