package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSSymbolType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptEnumLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverTypeImpl;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the type a name stands for: the keyword types (any, unknown, never, void and the primitives, see
 * {@link JSSpecialNamedTypeImpl#getSpecialType}) as their own classes, every other name as a named type resolved later from
 * its source.
 */
public final class JSNamedTypeFactory {
  private JSNamedTypeFactory() {
  }

  public static @NotNull JSType createType(@NotNull String name, @NotNull JSTypeSource source, @NotNull JSContext context) {
    return createType(name, source, JSTypeContext.fromJSContext(context));
  }

  public static @NotNull JSType createType(@NotNull String name, @NotNull JSTypeSource source, @NotNull JSTypeContext typeContext) {
    // Only the instance side of a keyword is the keyword's type; `typeof X` of a name stays a named type.
    if (typeContext != JSTypeContext.STATIC) {
      JSType keywordType = JSSpecialNamedTypeImpl.getSpecialType(name, source, typeContext, true);
      if (keywordType != null) return keywordType;
    }
    return new JSTypeImpl(name, source, typeContext);
  }

  public static @NotNull JSVoidType createVoidType(@NotNull JSTypeSource source) {
    return new JSVoidType(source);
  }

  public static @NotNull JSUndefinedType createUndefinedType(@NotNull JSTypeSource source) {
    return new JSUndefinedType(source);
  }

  public static @NotNull JSNullType createNullType(@NotNull JSTypeSource source) {
    return new JSNullType(source);
  }

  /**
   * The literal type of the member {@code enumField} of the enum named {@code enumQualifiedName}: its value where the member's
   * value is a known string or number, its qualified name otherwise.
   */
  public static @NotNull JSType createEnumLiteralType(@NotNull String enumQualifiedName,
                                                     @NotNull JSFieldVariable enumField,
                                                     @NotNull JSTypeSource source) {
    String fieldName = enumQualifiedName.isEmpty() ? String.valueOf(enumField.getName()) : enumQualifiedName + "." + enumField.getName();
    EnumConstantValue value = enumField instanceof TypeScriptEnumField field ? field.getConstantValue() : new EnumConstantValue(null, null);
    if (value.getNumericValue() != null) return new TypeScriptEnumLiteralTypeImpl<>(value.getNumericValue(), fieldName, source);
    return new TypeScriptEnumLiteralTypeImpl<>(value.getStringValue() != null ? value.getStringValue() : fieldName, fieldName, source);
  }

  public static @NotNull TypeScriptNeverType createNeverType(@NotNull JSTypeSource source) {
    return new TypeScriptNeverTypeImpl(source);
  }

  public static @NotNull TypeScriptNeverType createNeverType(@Nullable PsiElement sourceElement) {
    return createNeverType(JSTypeSourceFactory.createTypeSource(sourceElement, true));
  }

  public static @NotNull JSStringType createStringPrimitiveType(@NotNull JSTypeSource source) {
    return new JSStringType(source);
  }

  public static @NotNull JSNumberType createNumberPrimitiveType(@NotNull JSTypeSource source) {
    return new JSNumberType(source);
  }

  public static @NotNull JSBooleanType createBooleanPrimitiveType(@NotNull JSTypeSource source) {
    return new JSBooleanType(source);
  }

  public static @NotNull JSSymbolType createSymbolPrimitiveType(@NotNull JSTypeSource source) {
    return new JSSymbolType(source);
  }

  public static @NotNull JSBigIntType createBigIntPrimitiveType(@NotNull JSTypeSource source) {
    return new JSBigIntType(source);
  }

  public static @NotNull JSNamespace createNamespace(@Nullable JSQualifiedName qualifiedName,
                                                     @NotNull JSContext context,
                                                     @Nullable PsiElement sourceElement,
                                                     boolean explicitlyDeclared) {
    return new JSNamespaceImpl(qualifiedName, JSTypeSourceFactory.createTypeSource(sourceElement, explicitlyDeclared),
                               JSTypeContext.fromJSContext(context));
  }

  /**
   * @param strict whether the namespace's source is strict, whatever the source element's language says
   */
  public static @NotNull JSNamespace createNamespace(@Nullable JSQualifiedName qualifiedName,
                                                     @NotNull JSContext context,
                                                     @Nullable PsiElement sourceElement,
                                                     boolean explicitlyDeclared,
                                                     boolean strict) {
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(sourceElement, explicitlyDeclared);
    return new JSNamespaceImpl(qualifiedName, JSTypeSourceFactory.copyTypeSource(source, strict), JSTypeContext.fromJSContext(context));
  }

  /**
   * @param isExplicit whether the namespace was written explicitly (e.g. a JSDoc {@code @namespace}); such a namespace keeps
   *                   its source as it is, an inferred one loses strictness
   */
  public static @NotNull JSNamespace createNamespace(@Nullable JSQualifiedName qualifiedName,
                                                     @NotNull JSTypeSource source,
                                                     @NotNull JSTypeContext typeContext,
                                                     boolean isExplicit) {
    JSTypeSource namespaceSource = isExplicit ? source : JSTypeSourceFactory.copyTypeSource(source, false);
    return new JSNamespaceImpl(qualifiedName, namespaceSource, typeContext);
  }
}
