package com.intellij.lang.javascript.refactoring.introduce;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the introduce refactorings: finds the selected expression and its occurrences (the expressions of the same text in the
 * same function or file), suggests names for it and hands them to the refactoring.
 */
public abstract class JSBaseIntroduceHandler<T extends JSElement, S extends BaseIntroduceSettings, D extends JSBaseIntroduceDialog>
  implements RefactoringActionHandler {

  /** The selected expression, its occurrences and the settings the refactoring starts with. */
  public static class BaseIntroduceContext<S extends BaseIntroduceSettings> {
    public final @NotNull JSExpression expression;
    public final JSExpression @NotNull [] occurrences;
    public final @NotNull S settings;

    public BaseIntroduceContext(@NotNull JSExpression expression, JSExpression @NotNull [] occurrences, @NotNull S settings) {
      this.expression = expression;
      this.occurrences = occurrences;
      this.settings = settings;
    }
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, @Nullable DataContext dataContext) {
    if (editor == null || file == null) return;
    SelectionModel selection = editor.getSelectionModel();
    JSExpression expression = findIntroducedExpression(file, selection.getSelectionStart(), selection.getSelectionEnd());
    if (expression == null) return;
    JSExpression[] occurrences = findOccurrences(expression);
    String[] names = suggestNames(expression);
    invokeWithContext(project, editor, new BaseIntroduceContext<>(expression, occurrences, createInitialSettings(expression, names[0])));
  }

  /** Runs the refactoring with the context found at the selection. */
  protected abstract void invokeWithContext(@NotNull Project project, @NotNull Editor editor, @NotNull BaseIntroduceContext<S> context);

  /** The settings the refactoring starts with, for the expression and the first suggested name. */
  protected abstract @NotNull S createInitialSettings(@NotNull JSExpression expression, @NotNull String name);

  /** The expression whose range is the selection, less the blanks around it; null where none is. */
  public static @Nullable JSExpression findIntroducedExpression(@NotNull PsiFile file, int start, int end) {
    CharSequence text = file.getViewProvider().getContents();
    while (start < end && Character.isWhitespace(text.charAt(start))) start++;
    while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
    if (start == end) return null;
    return PsiTreeUtil.findElementOfClassAtRange(file, start, end, JSExpression.class);
  }

  /** The expressions of the same text as the expression in its function (else its file), in source order. */
  public static JSExpression @NotNull [] findOccurrences(@NotNull JSExpression expression) {
    PsiElement scope = PsiTreeUtil.getParentOfType(expression, com.intellij.lang.javascript.psi.JSFunction.class);
    if (scope == null) scope = expression.getContainingFile();
    List<JSExpression> result = new ArrayList<>();
    String text = expression.getText();
    for (JSExpression candidate : PsiTreeUtil.findChildrenOfType(scope, JSExpression.class)) {
      if (candidate.getText().equals(text) && !(candidate.getParent() instanceof JSExpression && candidate.getParent().getText().equals(text))) {
        result.add(candidate);
      }
    }
    if (!result.contains(expression)) result.add(expression);
    return result.toArray(new JSExpression[0]);
  }

  /**
   * Names for a variable holding the expression: a reference's name or a call's method name less a get/is prefix, then
   * "value".
   */
  public static String @NotNull [] suggestNames(@NotNull JSExpression expression) {
    String name = null;
    JSExpression named = expression instanceof JSCallExpression ? ((JSCallExpression)expression).getMethodExpression() : expression;
    if (named instanceof JSReferenceExpression) name = ((JSReferenceExpression)named).getReferenceName();
    LinkedHashSet<String> names = new LinkedHashSet<>();
    if (name != null && expression instanceof JSCallExpression) {
      for (String prefix : new String[]{"get", "is"}) {
        if (name.length() > prefix.length() && name.startsWith(prefix) && Character.isUpperCase(name.charAt(prefix.length()))) {
          name = StringUtil.decapitalize(name.substring(prefix.length()));
        }
      }
    }
    if (name != null) names.add(name);
    names.add("value");
    return names.toArray(new String[0]);
  }

  /**
   * The statement the declaration goes before: the one holding the first occurrence, in the block (or file) that holds all the
   * occurrences, so that each of them sees the declaration.
   */
  protected static @Nullable JSStatement findAnchorStatement(JSExpression @NotNull [] occurrences) {
    PsiElement common = occurrences[0];
    for (JSExpression occurrence : occurrences) common = PsiTreeUtil.findCommonParent(common, occurrence);
    JSStatement anchor = PsiTreeUtil.getParentOfType(occurrences[0], JSStatement.class);
    while (anchor != null && common != null && !PsiTreeUtil.isAncestor(anchor.getParent(), common, false)) {
      anchor = PsiTreeUtil.getParentOfType(anchor, JSStatement.class);
    }
    return anchor;
  }

  /** Whether the expression is the whole of an expression statement, so that the declaration takes the statement's place. */
  protected static boolean isWholeStatement(@NotNull JSExpression expression) {
    return expression.getParent() instanceof JSExpressionStatement;
  }
}
