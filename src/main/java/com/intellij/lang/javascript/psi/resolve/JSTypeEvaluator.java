package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.ES6ImportHandlerImpl;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.frameworks.JSFrameworkSpecificHandler;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReferenceItem;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSTypeEvaluationResult;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.types.JSBooleanLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeParser;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.util.JSDestructuringContext;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Evaluates the types of JavaScript elements in one evaluate context; each dialect's handlers factory gives its own evaluator
 * (JSDialectSpecificHandlersFactory.newTypeEvaluator). The types found are collected in order (getResult). A declaration has
 * its written type (a JavaScript variable or parameter also the type its JSDoc comment gives), or else the type of its
 * initializer (a variable) or value (an object literal's property); a reference has the types of what it resolves to, narrowed
 * by the type guards on the way to it; a call the written return type of the function called, or else the types of the
 * expressions it returns; a {@code new} expression the instance type of the class it names (an imported one too); a literal its primitive type. The
 * types of other elements are taken from the evaluation cache, so an element met again while it is being evaluated adds
 * nothing. The framework handlers add their types to a reference (the reference its own qualifier) and to a call (its method
 * expression the qualifier), as additional types.
 */
public class JSTypeEvaluator {
  protected final @NotNull JSEvaluateContext myContext;
  private final @NotNull JSTypeEvaluationResultProcessor myResult = new JSTypeEvaluationResultProcessor();

  public JSTypeEvaluator(@NotNull JSEvaluateContext context) {
    myContext = context;
  }

  public @NotNull JSTypeEvaluationResult getResult() {
    return myResult.getResult();
  }

  /** Evaluates an expression or a declaration. */
  public void evaluateElementTypes(@NotNull PsiElement element) {
    if (element instanceof JSExpression) {
      evaluateTypes((JSExpression)element);
    }
    else {
      evaluateDeclarationTypes(element);
    }
  }

  public void evaluateTypes(@NotNull JSExpression expression) {
    if (expression instanceof JSParenthesizedExpression) {
      JSExpression inner = PsiTreeUtil.getChildOfType(expression, JSExpression.class);
      if (inner != null) evaluateTypes(inner);
    }
    else if (expression instanceof JSLiteralExpression) {
      evaluateLiteralTypes((JSLiteralExpression)expression);
    }
    else if (expression instanceof JSCallExpression) {
      evaluateCallExpressionTypes((JSCallExpression)expression);
    }
    else if (expression instanceof JSReferenceExpression) {
      JSTypeEvaluator declarationTypes = new JSTypeEvaluator(myContext);
      for (PsiElement target : JSResolveResult.resolveReference((JSReferenceExpression)expression)) {
        if (target != expression) declarationTypes.evaluateDeclarationTypes(target);
      }
      addNarrowedTypes((JSReferenceExpression)expression, declarationTypes.getResult());
      addFrameworkTypes(expression, expression);
    }
  }

  protected void evaluateCallExpressionTypes(@NotNull JSCallExpression callExpression) {
    if (!(callExpression.getMethodExpression() instanceof JSReferenceExpression methodExpression)) return;
    addFrameworkTypes(callExpression, methodExpression);
    for (PsiElement target : JSResolveResult.resolveReference(methodExpression)) {
      if (callExpression instanceof JSNewExpression && ES6ImportHandlerImpl.getImportedElement(target, methodExpression) instanceof JSClass jsClass) {
        addType(jsClass.getJSType());
        continue;
      }
      if (target instanceof JSVariable && ((JSVariable)target).getInitializer() instanceof JSFunction function) {
        target = function;
      }
      if (!(target instanceof JSFunction function)) continue;
      JSType returnType = function.getReturnType();
      if (returnType != null) {
        addType(returnType);
        continue;
      }
      for (JSReturnStatement returnStatement : PsiTreeUtil.findChildrenOfType(function, JSReturnStatement.class)) {
        JSExpression returned = returnStatement.getExpression();
        if (returned != null && PsiTreeUtil.getParentOfType(returnStatement, JSFunction.class) == function) {
          addCachedTypes(returned, myContext.withSource(returned));
        }
      }
    }
  }

  private void evaluateDeclarationTypes(@NotNull PsiElement declaration) {
    JSType declaredType = declaration instanceof JSTypeDeclarationOwner ? ((JSTypeDeclarationOwner)declaration).getJSType() : null;
    if (declaredType == null && declaration instanceof JSFieldVariable variable && !DialectDetector.isTypeScript(variable)) {
      declaredType = getTypeFromDocComment(variable);
    }
    if (declaredType != null) {
      addType(declaredType);
    }
    else if (declaration instanceof JSVariable) {
      JSExpression initializer = ((JSVariable)declaration).getInitializer();
      if (initializer != null) addCachedTypes(initializer, myContext.withSource(declaration));
    }
    else if (declaration instanceof JSProperty) {
      JSExpression value = ((JSProperty)declaration).getValue();
      if (value != null) addCachedTypes(value, myContext.withSource(declaration));
    }
  }

  /**
   * The type a JavaScript variable's JSDoc comment gives it: the type tag's, for a parameter the type of the param tag of its
   * name in its function's comment; names in it are resolved from the variable.
   */
  private static @Nullable JSType getTypeFromDocComment(@NotNull JSFieldVariable variable) {
    if (!(JSDocumentationUtils.findDocComment(variable) instanceof JSDocComment comment)) return null;
    String typeText = comment.getType();
    if (variable instanceof JSParameter parameter) {
      JSFunction function = parameter.getDeclaringFunction();
      int index = function != null ? JSDocumentationUtils.getTagToParameterMap(comment, function, null).getTagForParameter(parameter) : -1;
      typeText = index >= 0 ? comment.getTags()[index].getTypeText() : null;
    }
    return typeText != null ? JSTypeParser.createTypeFromJSDoc(variable.getProject(), typeText, JSTypeSourceFactory.createTypeSource(variable, true)) : null;
  }

  private void evaluateLiteralTypes(@NotNull JSLiteralExpression literal) {
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(literal, false);
    String text = literal.getText();
    if (literal.isStringLiteral()) {
      addType(JSNamedTypeFactory.createStringPrimitiveType(source));
    }
    else if ("true".equals(text) || "false".equals(text)) {
      addType(JSNamedTypeFactory.createBooleanPrimitiveType(source));
    }
    else if ("null".equals(text)) {
      addType(JSNamedTypeFactory.createNullType(source));
    }
    else if (!text.isEmpty() && (Character.isDigit(text.charAt(0)) || text.charAt(0) == '.')) {
      addType(JSNamedTypeFactory.createNumberPrimitiveType(source));
    }
  }

  /** The types of what the reference resolves to, narrowed as one by the dialect's type guard evaluator; additional ones as they are. */
  private void addNarrowedTypes(@NotNull JSReferenceExpression reference, @NotNull JSTypeEvaluationResult declarationTypes) {
    List<JSType> types = new ArrayList<>();
    for (JSEvaluationResultElement element : declarationTypes.getResults()) {
      if (element.isAdditionalType()) myResult.processAdditionalType(element.getTypeOrAdditionalType(), element.getEvaluateContext());
      else types.add(element.getTypeOrAdditionalType());
    }
    JSType narrowed = JSDialectSpecificHandlersFactory.forElement(reference).getTypeGuardEvaluator().getTypeFromTypeGuard(reference, types);
    if (narrowed != null) addType(narrowed);
  }

  private void addFrameworkTypes(@NotNull PsiElement context, @NotNull JSReferenceItem qualifier) {
    for (JSFrameworkSpecificHandler handler : JSFrameworkSpecificHandler.EP_NAME.allForLanguageOrAny(context.getLanguage())) {
      for (JSType type : handler.getAdditionalTypes(context, qualifier, myContext)) {
        myResult.processAdditionalType(type, myContext);
      }
    }
  }

  private void addCachedTypes(@NotNull PsiElement element, @NotNull JSEvaluateContext context) {
    JSTypeEvaluationResult result = JSEvaluationCache.getElementType(element, context);
    if (result != null) result.applyToProcessor(myResult);
  }

  protected void addType(@NotNull JSType type) {
    myResult.process(type, myContext);
  }

  /** The type of a constant expression: a string, decimal number or boolean literal's literal type; null for anything else. */
  public static @Nullable JSType getTypeFromConstant(@NotNull JSExpression expression) {
    if (expression instanceof JSLiteralExpression literal && literal.isStringLiteral()) {
      String value = literal.getStringValue();
      if (value != null) return new JSStringLiteralTypeImpl(value, false, JSTypeSourceFactory.createTypeSource(literal, false));
    }
    if (expression instanceof JSLiteralExpression literal && literal.isNumericLiteral() && literal.getText().matches("\\d+(\\.\\d+)?")) {
      return new JSNumberLiteralTypeImpl(Double.valueOf(literal.getText()), false, JSTypeSourceFactory.createTypeSource(literal, false));
    }
    if (expression instanceof JSLiteralExpression literal && (literal.getText().equals("true") || literal.getText().equals("false"))) {
      return new JSBooleanLiteralTypeImpl(Boolean.valueOf(literal.getText()), false, JSTypeSourceFactory.createTypeSource(literal, false));
    }
    return null;
  }

  /** The type of a jQuery object (the `JQuery` interface of jQuery's typings), as the framework gives it to `$(...)`. */
  public static @NotNull JSType getJQueryType(@NotNull PsiElement context) {
    return JSNamedTypeFactory.createType("JQuery", JSTypeSourceFactory.createTypeSource(context, false), JSContext.INSTANCE);
  }

  /** Where a variable declared inside a destructuring pattern sits: the declaration outside the pattern that it belongs to. */
  public static @NotNull JSDestructuringContext findDestructuringParents(@NotNull JSFieldVariable variable) {
    return JSDestructuringContext.findDestructuringParents(variable, it -> it instanceof JSInitializerOwner && !JSDestructuringUtil.isDestructuring(it));
  }
}
