package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.JSStatementList;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.ecmascript6.ES6ImportHandlerImpl;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSUtils {
  private JSUtils() {
  }

  /**
   * The folder that downloaded JavaScript libraries are saved in, under the IDE's configuration.
   */
  public static @NotNull String getExtLibsDirPath() {
    return PathManager.getConfigPath() + File.separatorChar + "javascript" + File.separatorChar + "extLibs";
  }


  /**
   * Whether the text is an identifier name (reserved words count, as after a dot) or a private name ({@code #name}): a letter,
   * {@code $} or {@code _}, then also digits.
   */
  public static boolean isIdentifierNameOrPrivateIdentifier(@NotNull String text) {
    String name = text.startsWith("#") ? text.substring(1) : text;
    if (name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) return false;
    return name.chars().allMatch(Character::isJavaIdentifierPart);
  }

  /** Whether the element is white space that spans a line break. */
  public static boolean isLineBreakWhiteSpace(@Nullable PsiElement element) {
    return element instanceof PsiWhiteSpace && element.getText().indexOf('\n') >= 0;
  }

  /** The expression inside any parentheses around it. */
  public static @Nullable JSExpression unparenthesize(@Nullable JSExpression expression) {
    while (expression instanceof JSParenthesizedExpression) {
      expression = PsiTreeUtil.getChildOfType(expression, JSExpression.class);
    }
    return expression;
  }

  /** The call whose argument list holds the element; null where the element is no call argument. */
  public static @Nullable JSCallExpression findCallExprByArg(@Nullable PsiElement argument) {
    PsiElement argumentList = argument == null ? null : argument.getParent();
    if (!(argumentList instanceof JSArgumentList)) return null;
    PsiElement call = argumentList.getParent();
    return call instanceof JSCallExpression ? (JSCallExpression)call : null;
  }

  /** The nearest parent that is no parenthesized expression. */
  public static @Nullable PsiElement getParentSkipParentheses(@Nullable PsiElement element) {
    PsiElement parent = element == null ? null : element.getParent();
    while (parent instanceof JSParenthesizedExpression) {
      parent = parent.getParent();
    }
    return parent;
  }

  /** The class whose body declares the function as a member; null for a function outside a class body. */
  public static @Nullable JSClass getMemberContainingClass(@NotNull JSFunctionItem function) {
    PsiElement parent = function.getParent();
    return parent instanceof JSClass ? (JSClass)parent : null;
  }

  /** The class whose body declares the variable as a field (through its field statement); null for any other variable. */
  public static @Nullable JSClass getMemberContainingClass(@NotNull JSVariable variable) {
    PsiElement statement = variable.getParent();
    PsiElement parent = statement instanceof JSVarStatement ? statement.getParent() : null;
    return parent instanceof JSClass ? (JSClass)parent : null;
  }

  /**
   * The class whose body declares the element as a member (a function, a field, a signature); null for an element outside a
   * class body.
   */
  public static @Nullable JSClass getMemberContainingClass(@Nullable PsiElement element) {
    if (element instanceof JSFunctionItem) return getMemberContainingClass((JSFunctionItem)element);
    if (element instanceof JSVariable) return getMemberContainingClass((JSVariable)element);
    PsiElement parent = element != null ? element.getParent() : null;
    return parent instanceof JSClass ? (JSClass)parent : null;
  }

  /** The function of the given name and kind declared directly in the class body; null where there is none. */
  public static @Nullable JSFunction findFunctionByNameAndKind(@NotNull JSClass jsClass, @Nullable String name,
                                                               @NotNull JSFunction.FunctionKind kind) {
    for (JSFunction function : PsiTreeUtil.getChildrenOfTypeAsList(jsClass, JSFunction.class)) {
      if (function.getKind() == kind && Objects.equals(function.getName(), name)) return function;
    }
    return null;
  }

  /** A class member whose name is private by the language ({@code #field}, {@code #method()}). */
  public static boolean isPrivateSharpItem(@NotNull JSPsiElementBase element) {
    String name = element.getName();
    return name != null && name.startsWith("#");
  }

  /** The left operand of a private brand check: {@code #field in obj}. */
  public static boolean isPrivateBrandCheckReference(@NotNull JSReferenceExpression expression) {
    if (expression.getQualifier() != null) return false;
    PsiElement nameElement = expression.getReferenceNameElement();
    if (nameElement == null || !nameElement.getText().startsWith("#")) return false;
    PsiElement parent = expression.getParent();
    return parent instanceof JSBinaryExpression && ((JSBinaryExpression)parent).getLOperand() == expression &&
           parent.getNode().findChildByType(JSTokenTypes.IN_KEYWORD) != null;
  }

  /** The right operand of the private brand check whose left operand is the reference ({@code obj} in {@code #field in obj}). */
  public static @Nullable JSExpression getPrivateBrandCheckRhsByLhs(@NotNull JSReferenceExpression reference) {
    PsiElement parent = reference.getParent();
    return parent instanceof JSBinaryExpression ? ((JSBinaryExpression)parent).getROperand() : null;
  }

  /**
   * The classes named in the class's heritage lists of the given kinds ({@code extends A, B}, {@code implements C}), found by
   * name among the classes of the same file; a name declared in no class of the file is the class its reference resolves to,
   * or the class an import it resolves to brings in (under an alias too, or as a default export), else skipped.
   */
  public static JSClass @NotNull [] findClassesInLists(@NotNull JSClass jsClass, @NotNull TokenSet listTypes) {
    PsiFile file = jsClass.getContainingFile();
    if (file == null) return new JSClass[0];
    List<JSClass> result = new ArrayList<>();
    for (PsiElement list = jsClass.getFirstChild(); list != null; list = list.getNextSibling()) {
      if (!listTypes.contains(list.getNode().getElementType())) continue;
      for (JSReferenceExpression reference : PsiTreeUtil.findChildrenOfType(list, JSReferenceExpression.class)) {
        if (reference.getParent() instanceof JSReferenceExpression) continue;
        PsiElement nameElement = reference.getReferenceNameElement();
        if (nameElement == null) continue;
        boolean declaredInFile = false;
        for (JSClass candidate : PsiTreeUtil.findChildrenOfType(file, JSClass.class)) {
          if (candidate != jsClass && candidate instanceof PsiNamedElement &&
              nameElement.getText().equals(((PsiNamedElement)candidate).getName()) && !result.contains(candidate)) {
            result.add(candidate);
            declaredInFile = true;
            break;
          }
        }
        PsiElement resolved = declaredInFile ? null : reference.resolve();
        if (resolved != null && ES6ImportHandlerImpl.getImportedElement(resolved, reference) instanceof JSClass imported &&
            imported != jsClass && !result.contains(imported)) {
          result.add(imported);
        }
      }
    }
    return result.toArray(new JSClass[0]);
  }

  /**
   * The statement that holds the element and sits directly in a statement list (a file, block or embedded content); the element
   * itself counts only when {@code includeElement} is set. Null where no such statement holds it.
   */
  public static @Nullable PsiElement findStatementAnchor(@Nullable PsiElement element, boolean includeElement) {
    PsiElement current = element == null ? null : includeElement ? element : element.getParent();
    while (current != null && !(current instanceof PsiFile)) {
      if (current.getParent() instanceof JSStatementList) return current;
      current = current.getParent();
    }
    return null;
  }

  /** Whether the element is a member declared directly in a class body. */
  public static boolean isMember(@Nullable PsiElement element) {
    return element != null && getMemberContainingClass(element) != null;
  }

  /**
   * The called reference when the element is the argument list of a call (for "jest.mock('x')", the argument list
   * gives "jest.mock"); null otherwise.
   */
  public static @Nullable com.intellij.lang.javascript.psi.JSReferenceExpression getMethodNameIfInsideCall(@Nullable PsiElement element) {
    if (element instanceof JSArgumentList && element.getParent() instanceof JSCallExpression call &&
        call.getMethodExpression() instanceof com.intellij.lang.javascript.psi.JSReferenceExpression reference) {
      return reference;
    }
    return null;
  }

  /**
   * The reference a chain of member reads and calls starts from: {@code $} for {@code $(x).find(y).each}, {@code a} for
   * {@code a.b.c}; the reference itself where its qualifier is neither a reference nor a call of one.
   */
  public static @NotNull JSReferenceExpression findRefExprThatStartCallChaining(@NotNull JSReferenceExpression reference) {
    JSExpression qualifier = reference.getQualifier();
    if (qualifier instanceof JSCallExpression call) qualifier = call.getMethodExpression();
    return qualifier instanceof JSReferenceExpression qualifierReference ? findRefExprThatStartCallChaining(qualifierReference) : reference;
  }

  /**
   * The expressions in the scope written as the given one (the same class and text, whitespace and comments aside), the
   * given one among them; with skipNestedFunctions only those in the same function as the given one.
   */
  public static JSExpression @NotNull [] findExpressionOccurrences(@Nullable PsiElement scope, @NotNull Pair<? extends JSExpression, ?> expression,
                                                                   boolean skipNestedFunctions) {
    if (scope == null) return new JSExpression[0];
    JSExpression original = expression.first;
    String text = getTextWithoutSpaces(original);
    List<JSExpression> result = new ArrayList<>();
    for (JSExpression candidate : PsiTreeUtil.findChildrenOfType(scope, original.getClass())) {
      if (skipNestedFunctions && PsiTreeUtil.getParentOfType(candidate, JSFunction.class) != PsiTreeUtil.getParentOfType(original, JSFunction.class)) continue;
      if (text.equals(getTextWithoutSpaces(candidate))) result.add(candidate);
    }
    return result.toArray(new JSExpression[0]);
  }

  private static @NotNull String getTextWithoutSpaces(@NotNull PsiElement element) {
    StringBuilder text = new StringBuilder();
    appendTextWithoutSpaces(element, text);
    return text.toString();
  }

  private static void appendTextWithoutSpaces(@NotNull PsiElement element, @NotNull StringBuilder text) {
    if (element instanceof PsiWhiteSpace || element instanceof PsiComment) return;
    if (element.getFirstChild() == null) {
      text.append(element.getText());
      return;
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      appendTextWithoutSpaces(child, text);
    }
  }
}
