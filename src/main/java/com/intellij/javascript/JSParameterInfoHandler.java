/*
 * Builds call signatures for parameter info from two sources. getImplicitFunction turns a callee,
 * whose resolved declaration has a function type, into a function item. mapToFunction rewrites a
 * function item's parameter and return types through a substitutor into a function type. The class
 * holds no state.
 */
package com.intellij.javascript;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitFunctionImpl;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSParameterTypeDecoratorImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Signatures of JavaScript calls as parameter info and parameter hints read them.
 */
public final class JSParameterInfoHandler {
  /**
   * Private constructor: the class carries only static helpers and is never instantiated.
   */
  private JSParameterInfoHandler() {
  }

  /**
   * A function made up from the type of what the callee resolves to, where that type is a function type (a variable or
   * property holding a function); null otherwise.
   */
  public static @Nullable JSFunctionItem getImplicitFunction(@Nullable JSExpression methodExpression) {
    // Only a reference callee qualifies; a call through any other expression, such as the result
    // of another call, yields null.
    if (!(methodExpression instanceof JSReferenceExpression referenceExpression)) return null;
    PsiElement resolved = referenceExpression.resolve();
    if (resolved == null) return null;
    JSType type = JSTypeUtils.unwrapType(JSResolveUtil.getElementJSType(resolved));
    if (!(type instanceof JSFunctionType functionType)) return null;
    // The name falls back to an empty string when the reference has none; the resolved declaration
    // is passed along with the parameters and return type.
    return new JSImplicitFunctionImpl(StringUtil.notNullize(referenceExpression.getReferenceName()),
                                      functionType.getParameters().toArray(JSParameterItem.EMPTY_ARRAY),
                                      functionType.getReturnType(), resolved);
  }

  /**
   * The function's signature with the substitutor applied to its parameter and return types.
   */
  public static @NotNull JSFunctionType mapToFunction(@NotNull JSFunctionItem function, @NotNull JSTypeSubstitutor substitutor) {
    // Each parameter keeps its name and its optional and rest flags, and only its type goes
    // through the substitutor: a parameter typed T, with T mapped to string, comes out typed
    // string.
    List<JSParameterTypeDecorator> parameters = new ArrayList<>();
    for (JSParameterItem parameter : function.getParameters()) {
      parameters.add(new JSParameterTypeDecoratorImpl(parameter.getName(),
                                                      JSTypeUtils.applyGenericArguments(parameter.getSimpleType(), substitutor),
                                                      parameter.isOptional(), parameter.isRest(), true));
    }
    // The return type is substituted the same way, and the type source is created from the
    // function itself.
    return new JSFunctionTypeImpl(JSTypeSourceFactory.createTypeSource(function, true), parameters,
                                  JSTypeUtils.applyGenericArguments(function.getReturnType(), substitutor));
  }
}
