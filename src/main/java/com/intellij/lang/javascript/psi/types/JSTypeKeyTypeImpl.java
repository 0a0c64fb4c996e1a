package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * The keys of a type ({@code keyof T}): once T is known, the union of its property names (numeric names as number literals)
 * and the key types of its index signatures (a string index also takes number keys).
 */
public final class JSTypeKeyTypeImpl extends JSOperandTypeBase {
  public JSTypeKeyTypeImpl(@NotNull JSType type, @NotNull JSTypeSource source) {
    super(type, source);
  }

  /**
   * Read back by the type serializer: the type whose keys are taken.
   */
  public JSTypeKeyTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  /**
   * The key types of a type's record: its property names (numeric ones as number literals) and its index signature keys;
   * with {@code numericOnly} only the number keys remain.
   */
  static @NotNull JSType keysOf(@NotNull JSType type, boolean numericOnly, @NotNull JSTypeSource source) {
    JSRecordType record = type.asRecordType();
    List<JSType> keys = new ArrayList<>();
    for (String name : record.getPropertyNames()) {
      Double number = asNumber(name);
      if (number != null) {
        keys.add(new JSNumberLiteralTypeImpl(number, false, source));
      }
      else if (!numericOnly) {
        keys.add(new JSStringLiteralTypeImpl(name, false, source));
      }
    }
    for (JSRecordType.IndexSignature signature : record.getIndexSignatures()) {
      JSType keyType = signature.getMemberParameterType();
      if (keyType instanceof JSStringType) {
        if (!numericOnly) keys.add(JSNamedTypeFactory.createStringPrimitiveType(source));
        keys.add(JSNamedTypeFactory.createNumberPrimitiveType(source));
      }
      else if (keyType instanceof JSNumberType) {
        keys.add(JSNamedTypeFactory.createNumberPrimitiveType(source));
      }
      else if (keyType != null && !numericOnly) {
        keys.add(keyType);
      }
    }
    return keys.isEmpty() ? JSNamedTypeFactory.createNeverType(source) : JSCompositeTypeFactory.createUnionType(source, keys);
  }

  private static @Nullable Double asNumber(@NotNull String name) {
    if (name.isEmpty()) return null;
    try {
      double value = Double.parseDouble(name);
      String canonical = value == Math.rint(value) && !Double.isInfinite(value) ? String.valueOf((long)value) : String.valueOf(value);
      return name.equals(canonical) ? value : null;
    }
    catch (NumberFormatException e) {
      return null;
    }
  }

  @Override
  protected @NotNull JSType applyToOperand(@NotNull JSType type) {
    return type instanceof JSGenericParameterType ? keepWithOperand(type) : keysOf(type, false, getSource());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("keyof ");
    myType.buildTypeText(format, builder);
  }

  @Override
  protected @NotNull JSType copyWithOperand(@NotNull JSType type, @NotNull JSTypeSource source) {
    return new JSTypeKeyTypeImpl(type, source);
  }
}
