/*
 * Adds Nashorn's Java interop calls to JavaScript type evaluation. A call to Java.type with a
 * single literal argument naming a class found in the module's scope is typed as a static named
 * type for that class. A call to Java.extend has each of its arguments evaluated and adds no type
 * of its own here. All other calls, and Java.type calls that do not match, go to the base
 * evaluator.
 */
package com.intellij.lang.javascript.nashorn.resolve;

import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;

import org.jetbrains.annotations.NotNull;

public class NashornJSTypeEvaluator extends JSTypeEvaluator {

  public NashornJSTypeEvaluator(@NotNull final JSEvaluateContext evaluateContext) {
    super(evaluateContext);
  }

  @Override
  protected void evaluateCallExpressionTypes(@NotNull final JSCallExpression callExpression) {
    final JSExpression methodExpression = callExpression.getMethodExpression();
    if (methodExpression instanceof JSReferenceExpression && JSSymbolUtil.isAccurateReferenceExpressionName((JSReferenceExpression)methodExpression, "Java", "type")) {
      final JSExpression[] arguments = callExpression.getArguments();
      // For example, Java.type("java.util.ArrayList") qualifies. A call with a non-literal
      // argument, or with more than one argument, falls through to the base evaluator.
      if (arguments.length == 1 && arguments[0] instanceof JSLiteralExpression) {
        final JSLiteralExpression argument = (JSLiteralExpression)arguments[0];
        final String value = argument.getStringValue();
        // A literal without a string value, such as a number, yields null here and falls through
        // to the base evaluator.
        if (value != null) {
          final JavaPsiFacade psiFacade = JavaPsiFacade.getInstance(callExpression.getProject());
          final Module module = ModuleUtilCore.findModuleForPsiElement(callExpression);
          if (module != null) {
            // The lookup covers the module together with its dependencies and libraries, the same
            // scope the resolver uses.
            final PsiClass aClass = psiFacade.findClass(value, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));
            if (aClass != null) {
              // The STATIC context makes the resolver treat later member references on this value
              // as class-level access, so instance members come back flagged.
              addType(JSNamedType.createType(value, JSTypeSourceFactory.createTypeSource(aClass, true), JSContext.STATIC));
              return ;
            }
          }
        }
      }
    } else if (methodExpression instanceof JSReferenceExpression && JSSymbolUtil.isAccurateReferenceExpressionName((JSReferenceExpression)methodExpression, "Java", "extend")) {
      // Only the arguments are evaluated; returning here skips base evaluation of the Java.extend
      // call itself.
      for (JSExpression argument : callExpression.getArguments()) {
        evaluateTypes(argument);
      }

      return;
    }

    super.evaluateCallExpressionTypes(callExpression);
  }
}
