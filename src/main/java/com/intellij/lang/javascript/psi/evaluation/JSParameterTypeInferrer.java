package com.intellij.lang.javascript.psi.evaluation;

import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.util.JSAsyncUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Infers the types of a function's parameters from what is passed to them: the arguments of the calls of the function in its
 * file and a parameter's default value.
 */
public final class JSParameterTypeInferrer {
  /** More distinct types than this for one parameter make its inferred type too long to write as a union. */
  private static final int MAX_OPTIONS = 5;

  private JSParameterTypeInferrer() {
  }

  /** A parameter's inferred type; too many options means the candidates were more than a union is worth writing. */
  public static final class JSInferredParameterType {
    public final @NotNull JSType type;
    public final boolean tooManyOptions;

    public JSInferredParameterType(@NotNull JSType type, boolean tooManyOptions) {
      this.type = type;
      this.tooManyOptions = tooManyOptions;
    }
  }

  /** Whether the parameter has a written type ({@code x: T}). */
  public static boolean hasTypeElement(@NotNull JSParameterListElement parameter) {
    return parameter.getTypeElement() != null;
  }

  /** The inferred type of each parameter that something is passed to; a parameter without any is not in the map. */
  public static @NotNull Map<JSParameterListElement, JSInferredParameterType> inferTypes(@NotNull JSFunction function) {
    JSParameterListElement[] parameters = function.getParameters();
    List<List<JSType>> candidates = new ArrayList<>();
    for (JSParameterListElement parameter : parameters) {
      List<JSType> types = new ArrayList<>();
      if (parameter instanceof JSParameter) addType(types, ((JSParameter)parameter).getInitializer());
      candidates.add(types);
    }
    for (JSCallLikeExpression call : PsiTreeUtil.findChildrenOfType(function.getContainingFile(), JSCallLikeExpression.class)) {
      if (!isCallOf(call, function)) continue;
      JSArgumentList argumentList = PsiTreeUtil.getChildOfType(call, JSArgumentList.class);
      JSExpression[] arguments = argumentList == null ? new JSExpression[0] : argumentList.getArguments();
      for (int i = 0; i < arguments.length && i < parameters.length; i++) {
        addType(candidates.get(i), arguments[i]);
      }
    }
    Map<JSParameterListElement, JSInferredParameterType> result = new LinkedHashMap<>();
    for (int i = 0; i < parameters.length; i++) {
      List<JSType> types = candidates.get(i);
      if (types.isEmpty()) continue;
      JSType type = types.size() == 1 ? types.get(0) : JSCompositeTypeFactory.createUnionType(JSTypeSourceFactory.createTypeSource(parameters[i], true), types);
      result.put(parameters[i], new JSInferredParameterType(type, types.size() > MAX_OPTIONS));
    }
    return result;
  }

  /**
   * The type inferred for the parameter from the calls of its function and its default value; null where none is found, or
   * where the inference does not end within the timeout.
   */
  public static @Nullable JSType inferTypeFromCalls(@NotNull JSParameter parameter, int timeoutMs) {
    JSFunction function = PsiTreeUtil.getParentOfType(parameter, JSFunction.class);
    if (function == null) return null;
    Map<JSParameterListElement, JSInferredParameterType> types = JSAsyncUtils.runWithTimeout(timeoutMs, () -> inferTypes(function));
    JSInferredParameterType inferred = types != null ? types.get(parameter) : null;
    return inferred != null ? inferred.type : null;
  }

  /** A call whose callee resolves to the function, or to a variable or property the function is the value of. */
  private static boolean isCallOf(@NotNull JSCallLikeExpression call, @NotNull JSFunction function) {
    if (!(call.getMethodExpression() instanceof JSReferenceExpression reference)) return false;
    PsiElement target = reference.resolve();
    return target == function || target instanceof JSInitializerOwner && ((JSInitializerOwner)target).getInitializer() == function;
  }

  /** Adds the expression's type, where it has one, unless an equal one is there already. */
  private static void addType(@NotNull List<JSType> types, @Nullable JSExpression expression) {
    JSType type = getArgumentType(expression);
    if (type == null) return;
    for (JSType known : types) {
      if (known.getTypeText(JSType.TypeTextFormat.CODE).equals(type.getTypeText(JSType.TypeTextFormat.CODE))) return;
    }
    types.add(type);
  }

  /** The declared type of what the expression names, else the primitive type of a literal (widened: "a" gives string). */
  private static @Nullable JSType getArgumentType(@Nullable JSExpression expression) {
    if (expression == null) return null;
    JSType declared = expression instanceof JSLiteralExpression ? null : JSResolveUtil.getExpressionJSType(expression);
    if (declared != null) return declared;
    if (!(expression instanceof JSLiteralExpression literal)) return null;
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(expression, true);
    String text = expression.getText();
    if (literal.isQuotedLiteral() || text.startsWith("`")) return JSNamedTypeFactory.createStringPrimitiveType(source);
    if (text.equals("true") || text.equals("false")) return JSNamedTypeFactory.createBooleanPrimitiveType(source);
    if (!text.isEmpty() && (Character.isDigit(text.charAt(0)) || text.charAt(0) == '.')) {
      return JSNamedTypeFactory.createNumberPrimitiveType(source);
    }
    return null;
  }
}
