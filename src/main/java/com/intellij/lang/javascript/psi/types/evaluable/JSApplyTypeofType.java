/*
 * Computes the string literal type that typeof gives for its operand's type. applyToOperand asks
 * typeofResults for the set of possible result strings, recursing through unions, and turns each
 * string into a string literal type. A single result stays a lone literal and several become a
 * union. Where any part of the type can't be classified, all eight results from ALL_RESULTS are
 * used instead. The type text is typeof followed by the operand's text.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSBigIntLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSBooleanLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSOperandTypeBase;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.JSUniqueSymbolTypeImpl;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveArrayType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveReadonlyArrayType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSSymbolType;
import com.intellij.lang.javascript.psi.types.primitives.JSUintType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The type of the expression {@code typeof x} where x has the given type: the string literal the operator gives for that type
 * ("string", "number", "bigint", "boolean", "symbol", "undefined", "object" or "function"; a union gives the union of its
 * members' results), or all eight where the type doesn't tell.
 */
public final class JSApplyTypeofType extends JSOperandTypeBase implements JSCodeBasedType, JSEvaluableType {
  /**
   * The fallback when the operand's type doesn't settle the result. The order of this list is the
   * order of the members in the resulting union.
   */
  private static final List<String> ALL_RESULTS =
    List.of("string", "number", "bigint", "boolean", "symbol", "undefined", "object", "function");

  public JSApplyTypeofType(@NotNull JSType type, @NotNull JSTypeSource source) {
    super(type, source);
  }

  /**
   * Read back by the type serializer: the operand type.
   */
  public JSApplyTypeofType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  public @NotNull JSType getType() {
    return myType;
  }

  /**
   * The results of {@code typeof} for a value of the type, or null where the type doesn't tell.
   */
  private static @Nullable Set<String> typeofResults(@NotNull JSType type) {
    // A union is classified member by member. A single member that can't be classified makes the
    // whole union null, so the caller uses all eight results rather than a partial set. The
    // LinkedHashSet drops duplicates and keeps first-seen order, so string | "a" | number gives
    // string, number.
    if (type instanceof JSUnionType) {
      Set<String> results = new LinkedHashSet<>();
      for (JSType member : ((JSUnionType)type).getTypes()) {
        Set<String> memberResults = typeofResults(member);
        if (memberResults == null) return null;
        results.addAll(memberResults);
      }
      return results;
    }
    // The tests run in a fixed order and the first match wins. Primitives, their literal types and
    // the int and uint variants map to their typeof string, while null and the array kinds map to
    // object. A type matching none of these yields null.
    String result = type instanceof JSStringType || type instanceof JSStringLiteralTypeImpl ? "string"
                    : type instanceof JSNumberType || type instanceof JSIntType || type instanceof JSUintType ||
                      type instanceof JSNumberLiteralTypeImpl ? "number"
                    : type instanceof JSBigIntType || type instanceof JSBigIntLiteralTypeImpl ? "bigint"
                    : type instanceof JSBooleanType || type instanceof JSBooleanLiteralTypeImpl ? "boolean"
                    : type instanceof JSSymbolType || type instanceof JSUniqueSymbolTypeImpl ? "symbol"
                    : type instanceof JSUndefinedType || type instanceof JSVoidType ? "undefined"
                    : type instanceof JSFunctionType || type instanceof JSPrimitiveFunctionType ? "function"
                    : type instanceof JSNullType || type instanceof JSObjectType || type instanceof JSArrayType ||
                      type instanceof JSPrimitiveArrayType || type instanceof JSPrimitiveReadonlyArrayType ? "object"
                    : null;
    // A single classified type gives a one-element set. An unclassified one gives null rather than
    // an empty set, which tells the caller the type doesn't settle the result.
    return result != null ? Collections.singleton(result) : null;
  }

  @Override
  protected @NotNull JSType applyToOperand(@NotNull JSType type) {
    Set<String> results = typeofResults(type);
    List<JSType> literals = new ArrayList<>();
    // Null from typeofResults means the type doesn't tell, so every one of the eight strings is
    // possible.
    for (String result : results != null ? results : ALL_RESULTS) {
      literals.add(new JSStringLiteralTypeImpl(result, true, getSource()));
    }
    // For example, string | number gives a union of the literals string and number. Plain boolean
    // gives the lone literal boolean with no union around it.
    return literals.size() == 1 ? literals.get(0) : JSCompositeTypeFactory.createUnionType(getSource(), literals);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("typeof ");
    myType.buildTypeText(format, builder);
  }

  @Override
  protected @NotNull JSType copyWithOperand(@NotNull JSType type, @NotNull JSTypeSource source) {
    return new JSApplyTypeofType(type, source);
  }
}
