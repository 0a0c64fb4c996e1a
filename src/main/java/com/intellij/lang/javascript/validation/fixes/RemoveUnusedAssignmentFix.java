/*
 * Edits the document text to drop an assignment or initializer whose value is unused, then commits
 * the document. invoke first sorts the start element into a case. A name inside a destructuring
 * pattern is handed to removeFromPattern, unless myAllInDestructuring widens the target to the
 * whole destructuring. After that, a plain assignment, a pattern declaration in a var statement,
 * and any other initializer owner each get their own text edit. hasNoEffects decides whether the
 * value may be removed along with the assignment or must be kept in place.
 */
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.codeInspection.LocalQuickFixAndIntentionActionOnPsiElement;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Removes an assignment whose value is never read. An assignment statement goes as a whole where its value has no
 * effects ({@code x = 1;}), else the value stays ({@code x = f();} becomes {@code f();}); an unread initial value goes
 * with its '=' ({@code let x = 1} becomes {@code let x}). A name in a destructuring pattern goes alone (leaving a hole
 * in an array pattern), or the whole destructuring assignment or declaration goes where all its names are unread.
 */
public class RemoveUnusedAssignmentFix extends LocalQuickFixAndIntentionActionOnPsiElement {
  /**
   * True when every name of the destructuring is unread, so the whole destructuring is removed
   * instead of a single name.
   */
  private final boolean myAllInDestructuring;

  public RemoveUnusedAssignmentFix(@NotNull PsiElement assignment, boolean allInDestructuring) {
    super(assignment);
    myAllInDestructuring = allInDestructuring;
  }

  @NotNull
  @Override
  public String getText() {
    return JavaScriptBundle.message(myAllInDestructuring ? "javascript.fix.remove.unused.destructuring" : "javascript.fix.remove.unused.assignment");
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @Nullable Editor editor,
                     @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (document == null) return;
    PsiElement target = startElement;
    // Nearest enclosing pattern; the target itself does not count.
    JSDestructuringContainer pattern = PsiTreeUtil.getParentOfType(target, JSDestructuringContainer.class);
    if (pattern != null && myAllInDestructuring) {
      JSDestructuringElement destructuring = PsiTreeUtil.getParentOfType(pattern, JSDestructuringElement.class);
      // A destructuring declaration is preferred; for a destructuring assignment such as [a, b] =
      // f(), the enclosing assignment becomes the target. With neither, nothing is edited.
      target = destructuring != null ? destructuring : PsiTreeUtil.getParentOfType(pattern, JSAssignmentExpression.class);
      if (target == null) return;
    }
    else if (pattern != null) {
      // Removing one name leaves the statement in place, so this path commits and returns without
      // reaching the cases below.
      removeFromPattern(document, pattern, target);
      PsiDocumentManager.getInstance(project).commitDocument(document);
      return;
    }

    JSAssignmentExpression assignment = PsiTreeUtil.getParentOfType(target, JSAssignmentExpression.class, false);
    // This case applies only when the target is the assignment itself or lies within its left
    // operand; otherwise the later cases are tried.
    if (assignment != null && (assignment == target || PsiTreeUtil.isAncestor(assignment.getLOperand(), target, false))) {
      JSExpression value = assignment.getROperand();
      PsiElement statement = assignment.getParent();
      // For x = 1; the whole statement goes, semicolon included; x = f(); keeps f(), since the
      // call may have effects. An assignment that is not a statement of its own, as in if ((x =
      // f())), is replaced by its value, so the surrounding expression still has one.
      if (statement instanceof JSExpressionStatement && (value == null || hasNoEffects(value))) {
        document.deleteString(statement.getTextRange().getStartOffset(), statement.getTextRange().getEndOffset());
      }
      else if (value != null) {
        document.replaceString(assignment.getTextRange().getStartOffset(), assignment.getTextRange().getEndOffset(), value.getText());
      }
    }
    else if (target instanceof JSDestructuringElement && target.getParent() instanceof JSVarStatement) {
      // a declaration by a pattern cannot stay without its value: the statement goes, or becomes its value
      JSExpression value = ((JSDestructuringElement)target).getInitializer();
      TextRange range = target.getParent().getTextRange();
      // True when the statement declares more than one thing, as in let [a] = [1], b = 2.
      if (PsiTreeUtil.getChildrenOfTypeAsList(target.getParent(), JSInitializerOwner.class).size() > 1) {
        // beside other declarations it goes with its comma where its value has no effects, else it stays
        if (value != null && !hasNoEffects(value)) return;
        CharSequence text = document.getCharsSequence();
        int start = target.getTextRange().getStartOffset();
        int end = target.getTextRange().getEndOffset();
        int next = end;
        while (next < text.length() && Character.isWhitespace(text.charAt(next))) next++;
        // The comma after the declaration, and the whitespace after that comma, are taken first:
        // let [a] = [1], b = 2 loses "[a] = [1], ". For the last declaration, the comma before it
        // and the whitespace in between go instead: let b = 2, [a] = [1] loses ", [a] = [1]".
        if (next < text.length() && text.charAt(next) == ',') {
          end = next + 1;
          while (end < text.length() && Character.isWhitespace(text.charAt(end))) end++;
        }
        else {
          int previous = start;
          while (previous > 0 && Character.isWhitespace(text.charAt(previous - 1))) previous--;
          if (previous > 0 && text.charAt(previous - 1) == ',') start = previous - 1;
        }
        document.deleteString(start, end);
      }
      else if (value == null || hasNoEffects(value)) {
        // When this is the only declaration and its value has no effects, the whole statement
        // goes.
        document.deleteString(range.getStartOffset(), range.getEndOffset());
      }
      else {
        // Otherwise the statement's text is replaced by the value followed by a semicolon, so let
        // [a] = f() becomes f();.
        document.replaceString(range.getStartOffset(), range.getEndOffset(), value.getText() + ";");
      }
    }
    else if (target instanceof JSInitializerOwner) {
      JSExpression initializer = ((JSInitializerOwner)target).getInitializer();
      if (initializer == null) return;
      int targetStart = target.getTextRange().getStartOffset();
      // The '=' is sought only between the owner's start and its initializer, from the end. For
      // let x = 1 with target x, the span "x = " gives index 2; backing over the space gives
      // offset 1, and deleting up to the end of 1 leaves let x.
      int eq = document.getText(new TextRange(targetStart, initializer.getTextRange().getStartOffset())).lastIndexOf('=');
      // With no '=' in that span, nothing is deleted.
      if (eq < 0) return;
      int start = targetStart + eq;
      while (start > targetStart && Character.isWhitespace(document.getCharsSequence().charAt(start - 1))) start--;
      document.deleteString(start, initializer.getTextRange().getEndOffset());
    }
    PsiDocumentManager.getInstance(project).commitDocument(document);
  }

  /** Values whose evaluation changes nothing: literals, plain names, function expressions. */
  private static boolean hasNoEffects(@NotNull JSExpression value) {
    // Only unqualified names count; a.b may run a getter, so a qualified reference is kept.
    return value instanceof JSLiteralExpression || value instanceof JSFunctionExpression ||
           value instanceof JSReferenceExpression && ((JSReferenceExpression)value).getQualifier() == null;
  }

  /** An array pattern keeps the element's place ({@code [, b]}); an object pattern loses the property and its comma. */
  private static void removeFromPattern(@NotNull Document document, @NotNull JSDestructuringContainer pattern, @NotNull PsiElement target) {
    if (pattern instanceof JSDestructuringArray) {
      // Only the element's text goes and the commas stay, so [a, b] becomes [, b].
      document.deleteString(target.getTextRange().getStartOffset(), target.getTextRange().getEndOffset());
      return;
    }
    // In an object pattern, the enclosing property (such as a: x) is removed rather than just the
    // name; passing false lets the target itself be that property.
    JSDestructuringProperty property = PsiTreeUtil.getParentOfType(target, JSDestructuringProperty.class, false);
    PsiElement element = property != null ? property : target;
    int start = element.getTextRange().getStartOffset();
    int end = element.getTextRange().getEndOffset();
    CharSequence text = document.getCharsSequence();
    int next = end;
    while (next < text.length() && Character.isWhitespace(text.charAt(next))) next++;
    // Same comma rule as for declarations, except that after the comma only spaces are eaten, so a
    // line break there stays: {a, b} becomes {b}.
    if (next < text.length() && text.charAt(next) == ',') {
      end = next + 1;
      while (end < text.length() && text.charAt(end) == ' ') end++;
    }
    else {
      int previous = start;
      while (previous > 0 && Character.isWhitespace(text.charAt(previous - 1))) previous--;
      if (previous > 0 && text.charAt(previous - 1) == ',') start = previous - 1;
    }
    document.deleteString(start, end);
  }
}
