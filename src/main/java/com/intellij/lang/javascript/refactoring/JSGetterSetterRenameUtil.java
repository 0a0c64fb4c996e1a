package com.intellij.lang.javascript.refactoring;

import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

/**
 * Pairs a property's get/set accessors with the field that backs them (the field named like the
 * property with a leading underscore), so a rename keeps the pair together.
 */
public final class JSGetterSetterRenameUtil {
  private static final String FIELD_PREFIX = "_";

  private JSGetterSetterRenameUtil() {
  }

  /** A class field named {@code _name} whose class has a getter or setter {@code name}. */
  public static boolean isFieldWithAccessors(@Nullable PsiElement element) {
    if (!(element instanceof JSField)) return false;
    String name = ((JSField)element).getName();
    if (name == null || !name.startsWith(FIELD_PREFIX) || name.length() == FIELD_PREFIX.length()) return false;
    JSClass clazz = JSUtils.getMemberContainingClass((JSField)element);
    if (clazz == null) return false;
    String propertyName = name.substring(FIELD_PREFIX.length());
    return clazz.findFunctionByNameAndKind(propertyName, JSFunction.FunctionKind.GETTER) != null ||
           clazz.findFunctionByNameAndKind(propertyName, JSFunction.FunctionKind.SETTER) != null;
  }

  /** A get or set accessor. */
  public static boolean isGetterSetterFunction(@Nullable PsiElement element) {
    return element instanceof JSFunction && (((JSFunction)element).getKind() == JSFunction.FunctionKind.GETTER ||
                                             ((JSFunction)element).getKind() == JSFunction.FunctionKind.SETTER);
  }
}
