package com.intellij.lang.javascript.refactoring;

import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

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

  /**
   * The other members of the class a rename of the element takes along, with their new names: for an accessor the other accessor of
   * the property and the backing field ({@code _newName}); for a backing field the accessors, where the new name keeps the prefix.
   */
  public static @NotNull Map<PsiElement, String> getRelatedElementsInClass(@NotNull PsiElement element, @NotNull JSClass clazz,
                                                                         @NotNull String newName) {
    Map<PsiElement, String> result = new LinkedHashMap<>();
    if (isGetterSetterFunction(element)) {
      JSFunction function = (JSFunction)element;
      String name = function.getName();
      JSFunction.FunctionKind otherKind = function.getKind() == JSFunction.FunctionKind.GETTER ? JSFunction.FunctionKind.SETTER
                                                                                                  : JSFunction.FunctionKind.GETTER;
      JSFunction other = clazz.findFunctionByNameAndKind(name, otherKind);
      if (other != null) result.put(other, newName);
      for (JSField field : clazz.getFields()) {
        if ((FIELD_PREFIX + name).equals(field.getName())) result.put(field, FIELD_PREFIX + newName);
      }
    }
    else if (isFieldWithAccessors(element) && newName.startsWith(FIELD_PREFIX) && newName.length() > FIELD_PREFIX.length()) {
      String propertyName = ((JSField)element).getName().substring(FIELD_PREFIX.length());
      for (JSFunction.FunctionKind kind : new JSFunction.FunctionKind[]{JSFunction.FunctionKind.GETTER, JSFunction.FunctionKind.SETTER}) {
        JSFunction accessor = clazz.findFunctionByNameAndKind(propertyName, kind);
        if (accessor != null) result.put(accessor, newName.substring(FIELD_PREFIX.length()));
      }
    }
    return result;
  }

  /** A get or set accessor. */
  public static boolean isGetterSetterFunction(@Nullable PsiElement element) {
    return element instanceof JSFunction && (((JSFunction)element).getKind() == JSFunction.FunctionKind.GETTER ||
                                             ((JSFunction)element).getKind() == JSFunction.FunctionKind.SETTER);
  }
}
