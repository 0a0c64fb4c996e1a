package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.psi.PsiElement;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generates members into a class (or an object literal) from the members of another type: the
 * text of each generated function is its source's signature with the subclass's body.
 */
public abstract class BaseCreateMembersFix<T extends JSElement> {
  @NotNull protected final PsiElement myClass;

  protected BaseCreateMembersFix(@NotNull PsiElement targetClass) {
    myClass = targetClass;
  }

  /** The members to generate. */
  public abstract Set<T> getElementsToProcess();

  /**
   * The body between the braces, without the braces, or null for a member without a body; the
   * parameters are passed on as their names joined by commas, a rest parameter with its dots.
   */
  @Nullable
  protected abstract String buildFunctionBodyText(@NotNull JSFunction function, @NotNull String argumentsText);

  /** Lets a subclass change the modifiers taken over from the source member. */
  protected void adjustAttributeList(@NotNull JSAttributeListWrapper attributeListWrapper, @NotNull T element) {
  }

  /**
   * The modifiers, {@code get}/{@code set}, the name, the parameters and, where the target is
   * TypeScript, the declared parameter and return types, then the body in braces (or a semicolon
   * where the member has no body); null for an
   * element that is no named function. Types are copied as written, so the substitutor is not
   * applied to them.
   */
  @Nullable
  public String buildFunctionText(@NotNull T element, @Nullable JSTypeSubstitutor substitutor) {
    if (!(element instanceof JSFunction function)) return null;
    String name = function.getName();
    if (name == null) return null;
    boolean withTypes = DialectDetector.isTypeScript(myClass);

    JSAttributeListWrapper attributeListWrapper = new JSAttributeListWrapper(function);
    adjustAttributeList(attributeListWrapper, element);
    StringBuilder result = new StringBuilder(attributeListWrapper.getText());
    if (function.isGetProperty()) {
      result.append("get ");
    }
    else if (function.isSetProperty()) {
      result.append("set ");
    }
    result.append(name).append('(');
    StringBuilder arguments = new StringBuilder();
    JSParameterListElement[] parameters = function.getParameters();
    for (int i = 0; i < parameters.length; i++) {
      JSParameterListElement parameter = parameters[i];
      String parameterName = parameter.getName();
      if (i > 0) {
        result.append(", ");
        arguments.append(", ");
      }
      // A destructuring parameter has no name of its own and is copied as written.
      if (parameterName == null) {
        result.append(parameter.getText());
        arguments.append(parameter.getText());
        continue;
      }
      String rest = parameter.isRest() ? "..." : "";
      result.append(rest).append(parameterName);
      arguments.append(rest).append(parameterName);
      if (withTypes) {
        if (parameter.isOptional() && !parameter.isRest()) {
          result.append('?');
        }
        PsiElement typeElement = parameter.getTypeElement();
        if (typeElement != null) {
          result.append(": ").append(typeElement.getText());
        }
      }
    }
    result.append(')');
    JSTypeDeclaration returnTypeElement = function.getReturnTypeElement();
    if (withTypes && returnTypeElement != null && !function.isSetProperty()) {
      result.append(": ").append(returnTypeElement.getText());
    }
    String body = buildFunctionBodyText(function, arguments.toString());
    result.append(body == null ? ";" : " {\n" + body + "\n}");
    return result.toString();
  }
}
