/*
 * Holds a function-type parameter's name and type and its optional, rest and explicitly declared
 * flags, all fixed at construction. getSimpleType and getJSType return the stored type as it is.
 * Only getInferredType may add undefined to it.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeHashCodeUtil;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * A parameter of a function type.
 */
public class JSParameterTypeDecoratorImpl implements JSParameterTypeDecorator {
  private final @Nullable String myName;
  /**
   * May be null; toString then prints "any" and getInferredType returns null.
   */
  private final @Nullable JSType myType;
  private final boolean myOptional;
  private final boolean myRest;
  private final boolean myExplicitlyDeclared;

  /**
   * @param explicitlyDeclared whether the parameter's type was written; an inferred one lets an optional parameter's type
   *                           stand as given, while a written optional one also takes undefined
   */
  public JSParameterTypeDecoratorImpl(@Nullable String name, @Nullable JSType type, boolean optional, boolean rest, boolean explicitlyDeclared) {
    myName = name;
    myType = type;
    myOptional = optional;
    myRest = rest;
    myExplicitlyDeclared = explicitlyDeclared;
  }

  public JSParameterTypeDecoratorImpl(@Nullable JSType type, boolean optional, boolean rest, boolean explicitlyDeclared) {
    this(null, type, optional, rest, explicitlyDeclared);
  }

  @Override
  public @Nullable String getName() {
    return myName;
  }

  @Override
  public @Nullable JSType getSimpleType() {
    return myType;
  }

  @Override
  public @Nullable JSType getInferredType() {
    // Returns the stored type unless all four hold: a type exists, and the parameter is optional,
    // written explicitly and TypeScript. Example: a written `x?: string` in TypeScript gives
    // string | undefined, while an inferred one gives string.
    if (myType == null || !myOptional || !myExplicitlyDeclared || !myType.isTypeScript()) return myType;
    return JSCompositeTypeFactory.createUnionType(myType.getSource(), myType, JSNamedTypeFactory.createUndefinedType(myType.getSource()));
  }

  @Override
  public @Nullable JSType getJSType() {
    return myType;
  }

  @Override
  public boolean isOptional() {
    return myOptional;
  }

  @Override
  public boolean isRest() {
    return myRest;
  }

  public boolean isExplicitlyDeclared() {
    return myExplicitlyDeclared;
  }

  @Override
  public int getDecoratorHashCode() {
    // The explicitly declared flag is left out, so decorators that differ only in it hash alike;
    // the nullable type is hashed through the safe helper.
    return Objects.hash(myName, myOptional, myRest, JSTypeHashCodeUtil.getHashCodeSafe(myType));
  }

  @Override
  public String toString() {
    // Example: a rest parameter args of type number[] prints "...args: number[]", and an optional
    // unnamed one with no type prints "?: any".
    return (myRest ? "..." : "") + (myName != null ? myName : "") + (myOptional ? "?" : "") + ": " +
           (myType != null ? myType.getTypeText() : "any");
  }
}
