package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.changeSignature.MethodDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A JavaScript function as the change-signature dialog shows it: its parameters, return type
 * and access level, and which of them may change. Plain JavaScript has no types, no access
 * levels and no optional marks.
 */
public class JSMethodDescriptor implements MethodDescriptor<JSParameterInfo, String> {
  @NotNull protected final JSFunction myMethod;
  private final boolean myForceConstructor;

  public JSMethodDescriptor(@NotNull JSFunction method, boolean forceConstructor) {
    myMethod = method;
    myForceConstructor = forceConstructor;
  }

  /**
   * One info a parameter, in order: its name (a pattern's text for a destructuring parameter, with
   * a '?' where TypeScript marks it optional without a default value), the written type, the
   * initializer, and its index as the old place.
   */
  @Override
  public List<JSParameterInfo> getParameters() {
    DialectOptionHolder dialect = DialectDetector.dialectOfElement(myMethod);
    boolean typeScript = dialect != null && dialect.isTypeScript;
    List<JSParameterInfo> result = new ArrayList<>();
    JSParameterListElement[] parameters = myMethod.getParameters();
    for (int i = 0; i < parameters.length; i++) {
      JSParameterListElement parameter = parameters[i];
      JSExpression initializer = parameter instanceof JSParameter ? ((JSParameter)parameter).getInitializer() : null;
      String name = parameter.getName();
      String declaration = name == null ? parameter.getText() :
                           typeScript && parameter.isOptional() && initializer == null && !parameter.isRest() ? name + "?" : name;
      PsiElement typeElement = parameter.getTypeElement();
      JSParameterInfo info = new JSParameterInfo(declaration, typeElement != null ? typeElement.getText() : "",
                                                 initializer != null ? initializer.getText() : "", "", i, parameter.isRest(), dialect);
      info.setOptional(parameter.isOptional());
      result.add(info);
    }
    return result;
  }

  /** The access level written for the function; package-local where it has no modifiers. */
  @Override
  public @NotNull String getVisibility() {
    return getVisibilityImpl(JSAttributeList.AccessType.PACKAGE_LOCAL);
  }

  @NotNull
  protected String getVisibilityImpl(@NotNull JSAttributeList.AccessType defaultAccessType) {
    JSAttributeList list = myMethod.getAttributeList();
    return (list != null ? list.getAccessType() : defaultAccessType).name();
  }

  public List<JSAttributeList.AccessType> getPossibleVisibility() {
    return Arrays.asList(JSAttributeList.AccessType.values());
  }

  /** The return type as written; empty where none is. */
  public String getReturnType() {
    JSTypeDeclaration returnTypeElement = myMethod.getReturnTypeElement();
    return returnTypeElement != null ? returnTypeElement.getText() : "";
  }

  boolean canHaveType() {
    return false;
  }

  boolean canHaveInitializers() {
    return false;
  }

  boolean canHaveOptional() {
    return false;
  }

  /** Whether the dialog takes parameter types from the code it is given by resolving them. */
  public boolean resolveTypes() {
    return true;
  }

  @Override
  public boolean canChangeVisibility() {
    return false;
  }

  /** Only a class member other than a constructor has an access level to change. */
  protected boolean canChangeVisibilityImpl() {
    return isClassMember() && !isConstructor();
  }

  @Override
  public @NotNull ReadWriteOption canChangeReturnType() {
    return ReadWriteOption.None;
  }

  public boolean isClassMember() {
    return myMethod.getParent() instanceof JSClass;
  }

  public boolean isConstructor() {
    return myForceConstructor || myMethod.isConstructor();
  }
}
