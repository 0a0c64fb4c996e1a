package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptField;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a member of a enum ({@code B = 5} in {@code enum E { A, B = 5, C }}).
 */
public class TypeScriptEnumFieldImpl extends TypeScriptFieldImpl implements TypeScriptEnumField {
  public TypeScriptEnumFieldImpl(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptEnumFieldImpl(@NotNull JSVariableStub<TypeScriptField> stub, @NotNull IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public @Nullable TypeScriptEnum getOwner() {
    PsiElement parent = getParent();
    return parent instanceof TypeScriptEnum ? (TypeScriptEnum)parent : null;
  }

  /** The name qualified by its enum ({@code Color.Red}), as {@link com.intellij.lang.javascript.psi.JSField} names a field. */
  @Override
  public @Nullable String getQualifiedName() {
    TypeScriptEnum owner = getOwner();
    String ownerName = owner != null ? owner.getQualifiedName() : null;
    return ownerName != null ? ownerName + "." + getName() : getName();
  }

  /** The member's type is its enum literal type, named by its qualified name ({@code Color.Red}). */
  @Override
  public @Nullable JSType getJSType() {
    String qualifiedName = getQualifiedName();
    return qualifiedName != null
           ? JSNamedTypeFactory.createType(qualifiedName, JSTypeSourceFactory.createTypeSource(this, true), JSContext.INSTANCE)
           : null;
  }

  /**
   * The written value (a string or a number literal, a number with a sign); without an initializer, one more than the member
   * before, 0 for the first member. Neither where the value is computed or the member before has no number.
   */
  @Override
  public @NotNull EnumConstantValue getConstantValue() {
    JSExpression initializer = getInitializer();
    if (initializer != null) return evaluate(initializer);
    PsiElement previous = getPrevSibling();
    while (previous != null && !(previous instanceof TypeScriptEnumField)) previous = previous.getPrevSibling();
    if (previous == null) return new EnumConstantValue(null, 0.0);
    Double before = ((TypeScriptEnumField)previous).getConstantValue().getNumericValue();
    return new EnumConstantValue(null, before != null ? before + 1 : null);
  }

  private static @NotNull EnumConstantValue evaluate(@Nullable JSExpression expression) {
    if (expression instanceof JSParenthesizedExpression) return evaluate(((JSParenthesizedExpression)expression).getInnerExpression());
    if (expression instanceof JSPrefixExpression) {
      IElementType sign = ((JSPrefixExpression)expression).getOperationSign();
      Double value = evaluate(((JSPrefixExpression)expression).getExpression()).getNumericValue();
      if (value != null && sign == JSTokenTypes.MINUS) return new EnumConstantValue(null, -value);
      if (value != null && sign == JSTokenTypes.PLUS) return new EnumConstantValue(null, value);
    }
    if (expression instanceof JSLiteralExpression literal) {
      if (literal.isStringLiteral()) return new EnumConstantValue(literal.getStringValue(), null);
      if (literal.isNumericLiteral()) return new EnumConstantValue(null, parseNumber(literal.getText()));
    }
    return new EnumConstantValue(null, null);
  }

  /** A number literal's value: decimal, {@code 0x}, {@code 0o} or {@code 0b}, with {@code _} separators. */
  private static @Nullable Double parseNumber(@NotNull String text) {
    String number = text.replace("_", "").toLowerCase();
    try {
      if (number.startsWith("0x")) return (double)Long.parseLong(number.substring(2), 16);
      if (number.startsWith("0o")) return (double)Long.parseLong(number.substring(2), 8);
      if (number.startsWith("0b")) return (double)Long.parseLong(number.substring(2), 2);
      return Double.parseDouble(number);
    }
    catch (NumberFormatException e) {
      return null;
    }
  }
}
