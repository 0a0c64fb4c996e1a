/*
 * Specialises the JavaScript method descriptor for TypeScript. It unconditionally allows parameter
 * types, initializers and optional flags, and it turns type resolution off. Visibility, the
 * visibility choices and return-type editability are derived from the function's attribute list,
 * its constructor status and whether it is a setter.
 */
package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.refactoring.changeSignature.MethodDescriptor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TypeScriptMethodDescriptor extends JSMethodDescriptor {

  public TypeScriptMethodDescriptor(JSFunction method, boolean forceConstructor) {
    super(method, forceConstructor);
  }

  @Override
  @NotNull
  public String getVisibility() {
    // Class members delegate to getVisibilityImpl with PUBLIC as the fallback. Other functions
    // report their attribute list's access type name, for example "PRIVATE", and without a list
    // the super implementation decides.
    if (isClassMember()) return getVisibilityImpl(JSAttributeList.AccessType.PUBLIC);
    final JSAttributeList list = myMethod.getAttributeList();
    if (list != null) return list.getAccessType().name();
    return super.getVisibility();
  }

  @Override
  public List<JSAttributeList.AccessType> getPossibleVisibility() {
    JSAttributeList list = myMethod.getAttributeList();
    // Abstract methods are offered only PROTECTED and PUBLIC; all others get the full TypeScript
    // access list.
    if (list != null && list.hasModifier(JSAttributeList.ModifierType.ABSTRACT)) return List.of(JSAttributeList.AccessType.PROTECTED, JSAttributeList.AccessType.PUBLIC);
    return JSAttributeList.TYPESCRIPT_ACCESS_TYPE_LIST;
  }

  @Override
  public String getReturnType() {
    // Without an explicit return type element the result is "", even if a type could be inferred.
    // Otherwise the type is printed in code format, and a null type also becomes "".
    if (myMethod.getReturnTypeElement() == null) return "";
    final JSType returnType = myMethod.getReturnType();
    return StringUtil.notNullize(returnType != null ? returnType.getTypeText(JSType.TypeTextFormat.CODE) : null);
  }

  @Override
  boolean canHaveType() {
    return true;
  }

  @Override
  boolean canHaveInitializers() {
    return true;
  }

  @Override
  public boolean resolveTypes() {
    return false;
  }

  @Override
  boolean canHaveOptional() {
    return true;
  }

  @Override
  public boolean canChangeVisibility() {
    return canChangeVisibilityImpl();
  }

  @Override
  @NotNull
  public MethodDescriptor.ReadWriteOption canChangeReturnType() {
    // Constructors cannot change their return type at all, setters get read-only access, and every
    // other function gets read-write access.
    return isConstructor() ? MethodDescriptor.ReadWriteOption.None : (myMethod.isSetProperty() ? MethodDescriptor.ReadWriteOption.Read : MethodDescriptor.ReadWriteOption.ReadWrite);
  }
}
