package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReferenceItem;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiQualifiedReference;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for the symbols that the index records.
 */
public final class JSSymbolUtil {
  private JSSymbolUtil() {
  }

  /** True when the initializer's type is known from the node alone (a literal), so it can be kept with its owner. */
  public static boolean typeMayBeInlined(@NotNull ASTNode initializer) {
    return initializer.getElementType() == JSStubElementTypes.LITERAL_EXPRESSION;
  }


  /** Whether the text is an identifier, so that it can name a property after a dot. */
  public static boolean isValidPropertyName(@NotNull String name) {
    if (name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) return false;
    for (int i = 1; i < name.length(); i++) {
      if (!Character.isJavaIdentifierPart(name.charAt(i))) return false;
    }
    return true;
  }

  /** Whether the symbol is a class constructor (a function of the constructor kind). */
  public static boolean isConstructorSymbol(@NotNull JSPsiElementBase element) {
    return element instanceof JSFunction && ((JSFunction)element).getKind() == JSFunction.FunctionKind.CONSTRUCTOR;
  }

  /**
   * The dotted name of a reference such as {@code a.b.c}, where each qualifier is itself a plain reference; null where a qualifier
   * is anything else ({@code this.a}, {@code f().a}) or a name is missing.
   */
  public static @Nullable JSQualifiedName getAccurateReferenceName(@NotNull PsiQualifiedReference reference) {
    String name = reference.getReferenceName();
    if (name == null) return null;
    PsiElement qualifier = reference.getQualifier();
    JSQualifiedName parent = null;
    if (qualifier != null) {
      if (!(qualifier instanceof PsiQualifiedReference)) return null;
      parent = getAccurateReferenceName((PsiQualifiedReference)qualifier);
      if (parent == null) return null;
    }
    return JSQualifiedNameImpl.create(name, parent);
  }

  /** The dotted name of a reference expression such as {@code a.b.c}, as for a qualified reference above. */
  public static @Nullable JSQualifiedName getAccurateReferenceName(@NotNull JSReferenceExpression expression) {
    String name = expression.getReferenceName();
    if (name == null) return null;
    JSExpression qualifier = expression.getQualifier();
    JSQualifiedName parent = null;
    if (qualifier != null) {
      if (!(qualifier instanceof JSReferenceExpression)) return null;
      parent = getAccurateReferenceName((JSReferenceExpression)qualifier);
      if (parent == null) return null;
    }
    return JSQualifiedNameImpl.create(name, parent);
  }

  /**
   * The namespace a reference stands for as its file alone tells: {@code this.a.b} in a method of a class stands for the
   * members {@code a.b} of the class's instances; null for any other reference.
   */
  public static @Nullable JSNamespace evaluateNamespaceLocally(@NotNull JSReferenceExpression expression) {
    java.util.List<String> names = new java.util.ArrayList<>();
    JSExpression qualifier = expression;
    while (qualifier instanceof JSReferenceExpression) {
      String name = ((JSReferenceExpression)qualifier).getReferenceName();
      if (name == null) return null;
      names.add(0, name);
      qualifier = ((JSReferenceExpression)qualifier).getQualifier();
    }
    if (!(qualifier instanceof JSThisExpression)) return null;
    JSFunction method = PsiTreeUtil.getParentOfType(qualifier, JSFunction.class);
    if (method == null || !(method.getParent() instanceof JSClass)) return null;
    JSQualifiedName qualifiedName = JSQualifiedNameImpl.fromQualifiedName(((JSClass)method.getParent()).getQualifiedName());
    if (qualifiedName == null) return null;
    for (String name : names) qualifiedName = JSQualifiedNameImpl.create(name, qualifiedName);
    return JSNamedTypeFactory.createNamespace(qualifiedName, JSContext.INSTANCE, expression, true);
  }

  /**
   * The namespace that a dotted reference ({@code a.b.c}) names by its text, in the given context; null where the reference
   * is no plain dotted name.
   */
  public static @Nullable JSNamespace createNamespaceFromReferenceExpression(@NotNull JSReferenceExpression expression,
                                                                            @NotNull JSContext context,
                                                                            boolean explicitlyDeclared) {
    JSQualifiedName qualifiedName = getAccurateReferenceName(expression);
    return qualifiedName != null ? JSNamedTypeFactory.createNamespace(qualifiedName, context, expression, explicitlyDeclared) : null;
  }

  /**
   * For a parameter of the callback of an AMD call ({@code define(["a", "b"], function(a, b) {...})}, likewise
   * {@code require}), the module name literal at the parameter's place in the dependency array; null for any other
   * parameter.
   */
  public static @Nullable JSLiteralExpression getParameterInitializationIfRequireArgument(@NotNull JSParameter parameter) {
    JSFunction function = parameter.getDeclaringFunction();
    if (!(function instanceof JSFunctionExpression)) return null;
    PsiElement argumentList = function.getParent();
    if (!(argumentList instanceof JSArgumentList) || !(argumentList.getParent() instanceof JSCallExpression)) return null;
    JSExpression method = ((JSCallExpression)argumentList.getParent()).getStubSafeMethodExpression();
    if (!(method instanceof JSReferenceExpression) || ((JSReferenceExpression)method).getQualifier() != null) return null;
    String methodName = method.getText();
    if (!"define".equals(methodName) && !"require".equals(methodName)) return null;
    JSArrayLiteralExpression dependencies = null;
    for (JSExpression argument : ((JSArgumentList)argumentList).getArguments()) {
      if (argument == function) break;
      if (argument instanceof JSArrayLiteralExpression) dependencies = (JSArrayLiteralExpression)argument;
    }
    if (dependencies == null) return null;
    int index = java.util.Arrays.asList(function.getParameterVariables()).indexOf(parameter);
    java.util.List<JSExpression> modules = PsiTreeUtil.getChildrenOfTypeAsList(dependencies, JSExpression.class);
    if (index < 0 || index >= modules.size()) return null;
    JSExpression module = modules.get(index);
    return module instanceof JSLiteralExpression ? (JSLiteralExpression)module : null;
  }

  /**
   * Whether the reference names a symbol exactly: a chain of named references ({@code a.b.c}), possibly from {@code this}.
   */
  public static boolean isAccurateReferenceExpression(@NotNull JSReferenceExpression expression) {
    JSExpression qualifier = expression;
    while (qualifier instanceof JSReferenceExpression) {
      if (((JSReferenceExpression)qualifier).getReferenceName() == null) return false;
      qualifier = ((JSReferenceExpression)qualifier).getQualifier();
    }
    return qualifier == null || qualifier instanceof JSThisExpression;
  }

  /** Whether the element is surely a constructor: a class, or a function of the constructor kind. */
  public static boolean isDefinitelyConstructor(@Nullable PsiElement element) {
    return element instanceof JSClass || element instanceof JSFunction && ((JSFunction)element).isConstructor();
  }

  /** Whether the name reads as a constructor's: it starts with an upper-case letter. */
  public static boolean isConstructorName(@Nullable String name) {
    return name != null && !name.isEmpty() && Character.isUpperCase(name.charAt(0));
  }

  /**
   * Whether the reference is exactly the qualified name given by the names, from the outermost qualifier in:
   * ("jest", "mock") matches "jest.mock" and neither "mock" nor "a.jest.mock".
   */
  /** The same for an item, which matches only where it is a reference expression. */
  public static boolean isAccurateReferenceExpressionName(@Nullable JSReferenceItem item, String @NotNull ... names) {
    return item instanceof JSReferenceExpression reference && isAccurateReferenceExpressionName(reference, names);
  }

  public static boolean isAccurateReferenceExpressionName(@Nullable JSReferenceExpression expression, String @NotNull ... names) {
    JSExpression current = expression;
    for (int i = names.length - 1; i >= 0; i--) {
      if (!(current instanceof JSReferenceExpression reference) || !names[i].equals(reference.getReferenceName())) {
        return false;
      }
      current = reference.getQualifier();
    }
    return current == null;
  }

  /** Whether the expression is the unqualified name {@code undefined}. */
  public static boolean isUndefinedExpression(@Nullable JSExpression expression) {
    return expression instanceof JSReferenceExpression && ((JSReferenceExpression)expression).getQualifier() == null &&
           "undefined".equals(((JSReferenceExpression)expression).getReferenceName());
  }
}
