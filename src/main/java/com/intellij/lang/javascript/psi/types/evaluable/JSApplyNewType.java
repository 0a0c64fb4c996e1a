/*
 * Evaluates the type of a new expression from the type of its operand. substituteImpl handles a
 * class name in the static context itself by switching it to the instance context, and otherwise
 * hands over to the inherited substitution. applyToOperand collects the return types of the
 * operand's construct signatures into a union, falling back to a plain function type's return type
 * and then to any. copyWithOperand rebuilds the type around a new operand and source, and the type
 * text reads as new followed by the operand.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSOperandTypeBase;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * The type of {@code new X} where X has the given type: the instance side of a class name, or what the construct signatures
 * of the type return.
 */
public final class JSApplyNewType extends JSOperandTypeBase implements JSCodeBasedType, JSEvaluableType {
  public JSApplyNewType(@NotNull JSType type, @NotNull JSTypeSource source) {
    super(type, source);
  }

  /**
   * Read back by the type serializer: the constructed type.
   */
  public JSApplyNewType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  public @NotNull JSType getType() {
    return myType;
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // The operand is unwrapped before the check, so the check sees the type under any wrapper that
    // unwrapType removes.
    JSType type = JSTypeUtils.unwrapType(myType);
    // A class name in the static context, as in new A where A names the class value, constructs an
    // instance of A. The result is the same qualified name in the instance context, with no look
    // at construct signatures.
    if (type instanceof JSTypeImpl && ((JSNamedType)type).getTypeContext() == JSTypeContext.STATIC) {
      return JSNamedTypeFactory.createType(((JSTypeImpl)type).getQualifiedName(), type.getSource(), JSTypeContext.INSTANCE);
    }
    return super.substituteImpl(context);
  }

  @Override
  protected @NotNull JSType applyToOperand(@NotNull JSType substituted) {
    List<JSType> constructed = new ArrayList<>();
    // Only construct signatures, those with hasNew, count. Plain call signatures are skipped, and
    // a construct signature with no return type adds nothing.
    for (JSRecordType.CallSignature signature : substituted.asRecordType().getCallSignatures()) {
      if (!signature.hasNew()) continue;
      JSType returnType = signature.getFunctionType().getReturnType();
      if (returnType != null) constructed.add(returnType);
    }
    // A function type whose record gives no construct signature still yields its own return type,
    // so new on such a function gives what it returns.
    if (constructed.isEmpty() && substituted instanceof JSFunctionType && ((JSFunctionType)substituted).getReturnType() != null) {
      constructed.add(((JSFunctionType)substituted).getReturnType());
    }
    // For example, two construct signatures returning A and B give A | B. No construct signature
    // and no function return type gives any with this type's source.
    return constructed.isEmpty() ? JSAnyType.get(getSource()) : JSCompositeTypeFactory.createUnionType(getSource(), constructed);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("new ");
    myType.buildTypeText(format, builder);
  }

  @Override
  protected @NotNull JSType copyWithOperand(@NotNull JSType type, @NotNull JSTypeSource source) {
    return new JSApplyNewType(type, source);
  }
}
