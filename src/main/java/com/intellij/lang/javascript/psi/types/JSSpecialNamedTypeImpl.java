package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveArrayType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSSymbolType;
import com.intellij.lang.javascript.psi.types.primitives.JSUintType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * A named type whose name is a keyword of the language rather than a declaration: its meaning is fixed, so it is never
 * resolved. The primitive types are special named types.
 */
public abstract class JSSpecialNamedTypeImpl extends JSNamedType {
  protected JSSpecialNamedTypeImpl(@NotNull JSTypeSource source, @NotNull JSTypeContext typeContext) {
    super(source, typeContext);
  }

  protected JSSpecialNamedTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  /**
   * The type a keyword name stands for (any, unknown, never, void, undefined, null and the primitives); null for other names.
   *
   * @param builtInConstructorNames whether, outside TypeScript, the built-in constructors Object, Function and Array name the
   *                                untyped object, function and array types (as JSDoc reads them)
   */
  public static @Nullable JSType getSpecialType(@NotNull String name,
                                                @NotNull JSTypeSource source,
                                                @NotNull JSTypeContext typeContext,
                                                boolean builtInConstructorNames) {
    switch (name) {
      case "*":
      case "any":
        return JSAnyType.get(source);
      case "unknown":
        return source.isTypeScript() ? JSUnknownType.TS_INSTANCE : JSUnknownType.JS_INSTANCE;
      case "never":
        return JSNamedTypeFactory.createNeverType(source);
      case "void":
        return JSNamedTypeFactory.createVoidType(source);
      case "undefined":
        return JSNamedTypeFactory.createUndefinedType(source);
      case "null":
        return JSNamedTypeFactory.createNullType(source);
      case "string":
        return new JSStringType(source, typeContext);
      case "number":
        return new JSNumberType(source, typeContext);
      case "boolean":
        return new JSBooleanType(source, typeContext);
      case "symbol":
        return new JSSymbolType(source, typeContext);
      case "bigint":
        return new JSBigIntType(source, typeContext);
      case "object":
        return source.isTypeScript() ? new JSObjectType(source, typeContext) : null;
      case "int":
        return source.isEcma() ? new JSIntType(source, typeContext) : null;
      case "uint":
        return source.isEcma() ? new JSUintType(source, typeContext) : null;
      case "Object":
        return builtInConstructorNames && !source.isTypeScript() ? new JSObjectType(source, typeContext) : null;
      case "Function":
        return builtInConstructorNames && !source.isTypeScript() ? new JSPrimitiveFunctionType(source, typeContext) : null;
      case "Array":
        return builtInConstructorNames && !source.isTypeScript() ? new JSPrimitiveArrayType(source, typeContext) : null;
      default:
        return null;
    }
  }
}
