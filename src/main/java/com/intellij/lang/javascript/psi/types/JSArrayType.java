package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * An array type, {@code T[]} or {@code readonly T[]}, over its element type.
 */
public interface JSArrayType extends JSType {
  /**
   * The element type.
   */
  @NotNull
  JSType getType();

  boolean isReadonly();

  /**
   * Whether this is the primitive (untyped) array, without an element type of its own.
   */
  boolean isPrimitive();

  /**
   * The same array as the generic {@code Array<T>} (or {@code ReadonlyArray<T>}).
   */
  @NotNull
  JSType asGenericType();

  /**
   * Whether the generic type is {@code Array<T>} or {@code ReadonlyArray<T>}, which read as {@code T[]}.
   */
  static boolean isGenericArray(@NotNull JSGenericTypeImpl type) {
    return type.getArguments().size() == 1 && JSNamedType.isNamedTypeWithNames(type.getType(), List.of("Array", "ReadonlyArray"));
  }

  /**
   * Builds the array type that a generic array type stands for.
   */
  final class GenericArrayBuilder {
    private GenericArrayBuilder() {
    }

    /**
     * {@code Array<T>} as {@code T[]} and {@code ReadonlyArray<T>} as {@code readonly T[]}; another type as it is.
     */
    public static @NotNull JSType asArrayIfGenericType(@NotNull JSType type) {
      if (!(type instanceof JSGenericTypeImpl) || !isGenericArray((JSGenericTypeImpl)type)) return type;
      JSGenericTypeImpl generic = (JSGenericTypeImpl)type;
      JSType element = generic.getArguments().get(0);
      return JSNamedType.isNamedTypeWithName(generic.getType(), "ReadonlyArray")
             ? new JSReadonlyArrayTypeImpl(element, type.getSource())
             : new JSArrayTypeImpl(element, type.getSource());
    }
  }
}
