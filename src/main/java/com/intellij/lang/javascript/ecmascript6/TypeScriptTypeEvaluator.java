package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExpressionWithTypeArguments;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type evaluator of TypeScript, also the default one of plain JavaScript.
 */
public class TypeScriptTypeEvaluator extends JSTypeEvaluator {
  public TypeScriptTypeEvaluator(@NotNull JSEvaluateContext context) {
    super(context);
  }

  /**
   * An instantiation expression (`f<string>`) has the type of its expression with the type arguments applied.
   */
  @Override
  public void evaluateTypes(@NotNull JSExpression expression) {
    if (expression instanceof TypeScriptExpressionWithTypeArguments) {
      JSType type = TypeScriptExpressionWithTypeArgumentsTypeEvaluator.INSTANCE.evaluate((TypeScriptExpressionWithTypeArguments)expression);
      if (type != null) addType(type);
      return;
    }
    super.evaluateTypes(expression);
  }

  /**
   * The type `this` has inside the function as the function declares it: the type of its leading `this` parameter
   * (`function f(this: Window)`); null where it declares none.
   */
  public @Nullable JSType computeThisType(@NotNull TypeScriptFunction function) {
    JSParameter[] parameters = function.getParameterVariables();
    if (parameters.length > 0 && "this".equals(parameters[0].getName())) {
      return parameters[0].getJSType();
    }
    return null;
  }
}
