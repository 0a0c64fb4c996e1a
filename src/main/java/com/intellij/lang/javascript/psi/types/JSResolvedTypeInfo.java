package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a named type resolves to: the declarations of its name and, for a type alias, the type it stands for.
 */
public interface JSResolvedTypeInfo {
  @NotNull
  List<? extends PsiElement> getDeclarations();

  /**
   * The aliased type where the name is a type alias; null otherwise.
   */
  @Nullable
  JSType getAliasedType();

  /**
   * The declarations that are instances of the class, in declaration order.
   */
  default <T extends PsiElement> @NotNull Collection<T> getDeclarationsOfType(@NotNull Class<T> declarationClass) {
    return ContainerUtil.filterIsInstance(getDeclarations(), declarationClass);
  }

  /**
   * The first declaration that is an instance of the class; null where none is.
   */
  default <T extends PsiElement> @Nullable T getDeclarationOfType(@NotNull Class<T> declarationClass) {
    return ContainerUtil.getFirstItem(getDeclarationsOfType(declarationClass));
  }

  /**
   * Whether the name is a enum ({@code Color}).
   */
  default boolean isEnum() {
    return getDeclarationOfType(TypeScriptEnum.class) != null;
  }

  /**
   * Whether the name is one member of a enum ({@code Color.Red}).
   */
  default boolean isEnumLiteral() {
    return getDeclarationOfType(TypeScriptEnumField.class) != null;
  }

  /**
   * Whether the name is a enum whose members all have a known string or number value.
   */
  default boolean isEnumWithLiteralValues() {
    if (!isEnum()) return false;
    for (TypeScriptEnum enumeration : getDeclarationsOfType(TypeScriptEnum.class)) {
      for (JSField field : enumeration.getFields()) {
        if (!(field instanceof TypeScriptEnumField enumField)) return false;
        EnumConstantValue value = enumField.getConstantValue();
        if (value.getStringValue() == null && value.getNumericValue() == null) return false;
      }
    }
    return true;
  }

  /**
   * The value of the enum member the name stands for; a value of neither kind where the name is no enum member.
   */
  default @NotNull EnumConstantValue getEnumConstValue() {
    TypeScriptEnumField field = getDeclarationOfType(TypeScriptEnumField.class);
    return field != null ? field.getConstantValue() : new EnumConstantValue(null, null);
  }
}
