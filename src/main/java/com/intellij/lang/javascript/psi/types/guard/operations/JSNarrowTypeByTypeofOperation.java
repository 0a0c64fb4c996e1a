/*
 * Narrows x by a typeof comparison. getTypeOf maps each member of the previous type to the string
 * typeof would give for it. The member is kept when that string's presence in the value set equals
 * the assumed outcome. A plain comparison holds one value, and the protected constructor lets a
 * subclass pass several, as the typeof switch does. filter gives null when no member stays, which
 * marks the path as impossible.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSBooleanLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSBigIntLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSGenericParameterType;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSSymbolType;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `typeof x === "string"`: keeps the members of x's type whose typeof is (or, assumed false, is not) the value.
 */
public class JSNarrowTypeByTypeofOperation extends JSConditionalTypeOperationBase {
  /**
   * The typeof strings compared against; equality compares the whole set.
   */
  private final @NotNull Set<String> myValues;

  public JSNarrowTypeByTypeofOperation(@NotNull JSTypeOperation prev, @NotNull String value, boolean assumeTrue) {
    // Set.of gives an immutable one-element set.
    this(prev, Set.of(value), assumeTrue);
  }

  protected JSNarrowTypeByTypeofOperation(@NotNull JSTypeOperation prev, @NotNull Set<String> values, boolean assumeTrue) {
    super(prev, assumeTrue);
    myValues = values;
  }

  @Override
  protected @Nullable JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType expandedType) {
    return JSApplyTypeOperationContext.filter(expandedType, member -> {
      // For example, `string | number` with value "string" assumed false: string gives true, which
      // differs from false, so it is dropped; number gives false and is kept, leaving number.
      String typeOf = getTypeOf(member);
      // A member whose typeof can't be told (any, a type parameter) stays on both paths.
      return typeOf == null || myValues.contains(typeOf) == myAssumeTrue;
    });
  }

  /**
   * What `typeof` gives for values of the type; null where it can't be told.
   */
  static @Nullable String getTypeOf(@NotNull JSType type) {
    // Unwrapping first lets wrapped types be classified by what they wrap. The checks then run
    // from the primitive and literal types down to the "object" fallback, so their order decides
    // the answer.
    JSType unwrapped = JSTypeUtils.unwrapType(type);
    if (unwrapped instanceof JSStringType || unwrapped instanceof JSStringLiteralTypeImpl) return "string";
    if (unwrapped instanceof JSNumberType || unwrapped instanceof JSNumberLiteralTypeImpl) return "number";
    if (unwrapped instanceof JSBooleanType || unwrapped instanceof JSBooleanLiteralTypeImpl) return "boolean";
    if (unwrapped instanceof JSBigIntType || unwrapped instanceof JSBigIntLiteralTypeImpl) return "bigint";
    if (unwrapped instanceof JSSymbolType) return "symbol";
    if (JSApplyTypeOperationContext.isUndefined(unwrapped)) return "undefined";
    if (unwrapped instanceof JSFunctionType || unwrapped instanceof JSPrimitiveFunctionType) return "function";
    // In JavaScript `typeof null` is "object", so null members pass a check for "object" and fail
    // a check against it.
    if (JSApplyTypeOperationContext.isNull(unwrapped)) return "object";
    // Null is returned here, so these members are kept on both outcomes of the check.
    if (unwrapped == null || JSTypeUtils.isAnyType(unwrapped) || unwrapped instanceof JSGenericParameterType) return null;
    // Every type not matched above is counted as an object.
    return "object";
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    // The cast holds because JSTypeOperation.equals compares classes before calling this.
    return myValues.equals(((JSNarrowTypeByTypeofOperation)sameTypeOperation).myValues);
  }
}
