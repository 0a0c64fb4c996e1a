package com.intellij.lang.javascript.ecmascript6;

import com.intellij.javascript.JSFunctionWithSubstitutor;
import com.intellij.lang.javascript.psi.JSCallItem;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the signatures a TypeScript call can be made through: the functions its callee resolves to, the overload
 * declarations of those functions, and the functions the declared type of a callee variable or field points at.
 */
public final class TypeScriptSignatureChooser {
  private TypeScriptSignatureChooser() {
  }

  /**
   * The overload signature of an implementation that takes the arguments: the first of its group whose parameters admit
   * their count and types; an invalid result on the implementation where none does.
   */
  public static @NotNull JSResolveResult getOverloadSignatureForImplementation(@NotNull PsiElement implementation,
                                                                               @NotNull List<? extends JSType> argumentTypes) {
    if (implementation instanceof TypeScriptFunction) {
      for (TypeScriptFunction signature : TypeScriptPsiUtil.getAllOverloadSignatures((TypeScriptFunction)implementation)) {
        if (signature == implementation || !signature.isOverloadDeclaration()) continue;
        int required = 0;
        boolean rest = false;
        JSParameter[] parameters = signature.getParameterVariables();
        for (JSParameter parameter : parameters) {
          rest |= parameter.isRest();
          if (!parameter.isOptional() && !parameter.isRest()) required++;
        }
        if (argumentTypes.size() >= required && (rest || argumentTypes.size() <= parameters.length) &&
            admitsTypes(parameters, argumentTypes)) {
          return new JSResolveResult(signature);
        }
      }
    }
    return new JSResolveResult(implementation, JSResolveResult.ProblemKind.UNRESOLVED_SYMBOL);
  }

  /**
   * Whether each argument's type is assignable to the declared type of its parameter (the arguments a rest parameter takes are
   * not checked).
   */
  private static boolean admitsTypes(JSParameter @NotNull [] parameters, @NotNull List<? extends JSType> argumentTypes) {
    for (int i = 0; i < argumentTypes.size() && parameters.length > 0; i++) {
      JSParameter parameter = parameters[Math.min(i, parameters.length - 1)];
      JSType parameterType = parameter.isRest() ? null : parameter.getJSType();
      JSType argumentType = argumentTypes.get(i);
      if (parameterType != null && argumentType != null && !parameterType.isDirectlyAssignableType(argumentType, null)) return false;
    }
    return true;
  }

  /**
   * The call whose callee the expression is (`f` in `f(x)`, also through parentheses); null where the expression is no callee.
   */
  public static @Nullable JSCallLikeExpression getCallLikeExpression(@Nullable PsiElement methodExpression) {
    if (methodExpression == null) return null;
    PsiElement element = methodExpression;
    while (element.getParent() instanceof JSParenthesizedExpression) {
      element = element.getParent();
    }
    PsiElement parent = element.getParent();
    if (!(parent instanceof JSCallLikeExpression)) return null;
    JSExpression callee = ((JSCallLikeExpression)parent).getMethodExpression();
    return callee == element ? (JSCallLikeExpression)parent : null;
  }

  /**
   * The signatures the call through the expression can use: for each declaration the expression resolves to, the functions
   * taking part in its overloads.
   */
  public static @NotNull List<JSFunctionWithSubstitutor> resolveConstructorOrCallSignature(@NotNull JSExpression expression) {
    Set<JSFunctionWithSubstitutor> result = new LinkedHashSet<>();
    if (expression instanceof JSReferenceExpression) {
      for (PsiElement target : JSResolveResult.resolveReference((JSReferenceExpression)expression)) {
        result.addAll(JSStubBasedPsiTreeUtil.calculatePossibleFunctions(target, expression, false));
      }
    }
    return new ArrayList<>(result);
  }

  /**
   * The functions the call can use: those of the signatures its callee resolves to.
   */
  public static @NotNull List<JSFunctionItem> resolveFunctions(@NotNull JSCallLikeExpression callExpression) {
    JSExpression methodExpression = callExpression.getMethodExpression();
    if (methodExpression == null) return new ArrayList<>();
    List<JSFunctionItem> result = new ArrayList<>();
    for (JSFunctionWithSubstitutor signature : resolveConstructorOrCallSignature(methodExpression)) {
      result.add(signature.getFunction());
    }
    return result;
  }

  /**
   * Of several functions, the first that takes the call's argument count (no fewer than its parameters that are neither
   * optional nor rest, no more than all of them unless the last is a rest); null where none does.
   */
  public static @Nullable JSFunctionItem resolveOverloads(@NotNull JSCallLikeExpression callExpression,
                                                          @NotNull List<? extends JSFunctionItem> functions) {
    int argumentCount = callExpression.getArgumentSize();
    for (JSFunctionItem function : functions) {
      JSParameterItem[] parameters = function.getParameters();
      int required = 0;
      boolean rest = false;
      for (JSParameterItem parameter : parameters) {
        if (parameter.isRest()) rest = true;
        else if (!parameter.isOptional()) required++;
      }
      if (argumentCount >= required && (rest || argumentCount <= parameters.length)) return function;
    }
    return null;
  }

  /**
   * The functions a variable or field with a declared type can be called through: the declarations its type annotation
   * names (a function type, or a reference to a function or to a variable of function type), followed with the same rules.
   */
  public static @NotNull Collection<JSFunctionWithSubstitutor> calculatePossibleFunctionForVariable(@NotNull JSElement variableOrField,
                                                                                                     @Nullable PsiElement methodExpression,
                                                                                                     @Nullable Set<PsiElement> visited,
                                                                                                     boolean includeRawSignatures) {
    PsiElement typeElement = variableOrField instanceof JSTypeDeclarationOwner ? ((JSTypeDeclarationOwner)variableOrField).getTypeElement() : null;
    if (typeElement == null) return List.of();
    if (typeElement instanceof JSFunctionItem) {
      return List.of(new JSFunctionWithSubstitutor((JSFunctionItem)typeElement));
    }
    Set<PsiElement> seen = visited != null ? visited : new HashSet<>();
    if (!seen.add(variableOrField)) return List.of();
    List<JSFunctionWithSubstitutor> result = new ArrayList<>();
    for (JSReferenceExpression reference : PsiTreeUtil.findChildrenOfType(typeElement, JSReferenceExpression.class)) {
      for (PsiElement target : JSResolveResult.resolveReference(reference)) {
        result.addAll(JSStubBasedPsiTreeUtil.calculatePossibleFunctions(target, methodExpression, seen, includeRawSignatures));
      }
    }
    return result;
  }

  /**
   * The type an argument is inferred from when the call has several overloads. The argument's own type is kept: its
   * contextual type is taken against the one signature being inferred (the function type and call are those of that signature).
   */
  public static @NotNull JSType mapContextualTypeForOverload(@NotNull JSType argumentType,
                                                             @NotNull JSFunctionType functionType,
                                                             @Nullable JSCallItem callItem,
                                                             @NotNull JSExpectedTypeKind expectedTypeKind) {
    return argumentType;
  }
}
