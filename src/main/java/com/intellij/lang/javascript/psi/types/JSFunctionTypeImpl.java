/*
 * Holds a function type as three immutable parts: parameter decorators, a nullable return type and
 * a nullable this type. On these it builds its text, equivalence, hashing and assignability, and
 * its record form with a single call signature. The serializing constructor reads the parts in the
 * order serialize writes them. copyTypeHierarchy and copyWithNewSource both go through createCopy,
 * so a subclass that overrides it keeps its own class across transformations.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeHashCodeUtil;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.recordImpl.CallSignatureImpl;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * A function type: its parameters, its return type and the type of {@code this} inside it (JSDoc {@code function(this:T)},
 * TypeScript {@code (this: T) => R}).
 */
public class JSFunctionTypeImpl extends JSTypeBaseImpl implements JSFunctionType {
  private final @NotNull List<JSParameterTypeDecorator> myParameters;
  private final @Nullable JSType myReturnType;
  private final @Nullable JSType myThisType;

  public JSFunctionTypeImpl(@NotNull JSTypeSource source,
                            @NotNull List<? extends JSParameterTypeDecorator> parameters,
                            @Nullable JSType returnType) {
    this(source, parameters, returnType, null);
  }

  public JSFunctionTypeImpl(@NotNull JSTypeSource source,
                            @NotNull List<? extends JSParameterTypeDecorator> parameters,
                            @Nullable JSType returnType,
                            @Nullable JSType thisType) {
    super(source);
    // List.copyOf takes a snapshot, so later changes to the caller's list do not reach this type;
    // it also rejects null elements with a NullPointerException.
    myParameters = List.copyOf(parameters);
    myReturnType = returnType;
    myThisType = thisType;
  }

  /**
   * Read back by the type serializer: parameters, return type, this type, as {@link #serialize} writes them.
   */
  public JSFunctionTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // The order here must match serialize (parameters, return type, this type); reading in another
    // order would mix up the parts.
    myParameters = List.copyOf(JSTypeSerializer.PARAMETER_LIST.read(source, inputStream));
    myReturnType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
    myThisType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.PARAMETER_LIST.write(myParameters, outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(myReturnType, outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(myThisType, outputStream);
  }

  @Override
  public @NotNull List<JSParameterTypeDecorator> getParameters() {
    return myParameters;
  }

  @Override
  public @Nullable JSType getReturnType() {
    return myReturnType;
  }

  @Override
  public @Nullable JSType getThisType() {
    return myThisType;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // TypeScript sources and the presentable format get arrow syntax, e.g. (this: T, x?: number)
    // => void; otherwise JSDoc syntax is used, e.g. function(this: T, number=):* for the same
    // parts.
    boolean arrow = isTypeScript() || format == TypeTextFormat.PRESENTABLE;
    builder.append(arrow ? "(" : "function(");
    boolean first = true;
    // The this type comes first and counts as an element, so the first parameter after it is
    // preceded by a comma.
    if (myThisType != null) {
      builder.append("this: ");
      myThisType.buildTypeText(format, builder);
      first = false;
    }
    for (JSParameterTypeDecorator parameter : myParameters) {
      if (!first) builder.append(", ");
      first = false;
      if (parameter.isRest()) builder.append("...");
      String name = parameter.getName();
      // Names are printed only in arrow syntax and only when present; JSDoc syntax marks an
      // optional parameter with a trailing = instead of ?.
      if (arrow && name != null) {
        builder.append(name);
        if (parameter.isOptional()) builder.append("?");
        builder.append(": ");
      }
      JSType type = parameter.getSimpleType();
      if (type != null) {
        type.buildTypeText(format, builder);
      }
      else {
        // A parameter without a type prints as any in arrow syntax and as * in JSDoc syntax; the
        // same rule gives void or * for a missing return type below.
        builder.append(arrow ? "any" : "*");
      }
      if (!arrow && parameter.isOptional()) builder.append("=");
    }
    builder.append(arrow ? ") => " : "):");
    if (myReturnType != null) {
      myReturnType.buildTypeText(format, builder);
    }
    else {
      builder.append(arrow ? "void" : "*");
    }
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    // Visits parameter types, then the return type, then the this type; parameters with no type
    // are skipped.
    for (JSParameterTypeDecorator parameter : myParameters) {
      JSType type = parameter.getSimpleType();
      if (type != null) type.accept(visitor);
    }
    if (myReturnType != null) myReturnType.accept(visitor);
    if (myThisType != null) myThisType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    // Builds the new parameter list as it goes, keeping each old decorator object whose type the
    // transform left identical.
    List<JSParameterTypeDecorator> parameters = new ArrayList<>(myParameters.size());
    boolean changed = false;
    for (JSParameterTypeDecorator parameter : myParameters) {
      JSType type = parameter.getSimpleType();
      JSType newType = JSTypeUtils.transformTypeHierarchySafe(type, childTransform);
      if (newType != type) {
        changed = true;
        // A changed parameter becomes a JSParameterTypeDecoratorImpl with the same name and flags;
        // its explicitly declared flag is copied from an existing JSParameterTypeDecoratorImpl and
        // set to true for any other decorator kind.
        parameters.add(new JSParameterTypeDecoratorImpl(parameter.getName(), newType, parameter.isOptional(), parameter.isRest(),
                                                        !(parameter instanceof JSParameterTypeDecoratorImpl) ||
                                                        ((JSParameterTypeDecoratorImpl)parameter).isExplicitlyDeclared()));
      }
      else {
        parameters.add(parameter);
      }
    }
    JSType returnType = JSTypeUtils.transformTypeHierarchySafe(myReturnType, childTransform);
    JSType thisType = JSTypeUtils.transformTypeHierarchySafe(myThisType, childTransform);
    // Compared by identity: when no part and not the source changed, this same instance is
    // returned, so callers can detect no change with ==.
    if (!changed && returnType == myReturnType && thisType == myThisType && newSource == getSource()) return this;
    return createCopy(newSource, parameters, returnType, thisType);
  }

  /**
   * A function type of this kind with the parts given.
   */
  protected @NotNull JSFunctionTypeImpl createCopy(@NotNull JSTypeSource source,
                                                   @NotNull List<JSParameterTypeDecorator> parameters,
                                                   @Nullable JSType returnType,
                                                   @Nullable JSType thisType) {
    // The hook every copy in this class goes through; overriding it lets a subclass keep its class
    // in copies.
    return new JSFunctionTypeImpl(source, parameters, returnType, thisType);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return createCopy(source, myParameters, myReturnType, myThisType);
  }

  @Override
  protected @NotNull Stream<JSType> getFunctionTypesImpl(@NotNull ProcessingContext processingContext, boolean newCallSignatures) {
    return Stream.of(this);
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    // The record form holds this type as its only call signature.
    return new JSRecordTypeImpl(getSource(), List.of(new CallSignatureImpl(false, this)));
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSFunctionTypeImpl other = (JSFunctionTypeImpl)type;
    // Equivalence is positional: the counts must match, then each pair must agree on the optional
    // and rest flags and on type. Parameter names are not compared, so (a: T) => R and (b: T) => R
    // are equivalent.
    if (other.myParameters.size() != myParameters.size()) return false;
    for (int i = 0; i < myParameters.size(); i++) {
      JSParameterTypeDecorator parameter = myParameters.get(i);
      JSParameterTypeDecorator otherParameter = other.myParameters.get(i);
      if (parameter.isOptional() != otherParameter.isOptional() || parameter.isRest() != otherParameter.isRest()) return false;
      if (!areEquivalent(parameter.getSimpleType(), otherParameter.getSimpleType(), context, allowResolve)) return false;
    }
    return areEquivalent(myReturnType, other.myReturnType, context, allowResolve) &&
           areEquivalent(myThisType, other.myThisType, context, allowResolve);
  }

  private static boolean areEquivalent(@Nullable JSType type, @Nullable JSType other, @Nullable ProcessingContext context, boolean allowResolve) {
    // Two missing types are equivalent, and a missing type on this side does not match a present
    // one; with only the other side null, the answer is left to isEquivalentTo.
    return type == null ? other == null : type.isEquivalentTo(other, context, allowResolve);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // A function takes another function whose parameters take its own (compared both ways, as TypeScript does for methods)
    // and whose return type it takes; a function without a declared return type takes any.
    if (!(elementType instanceof JSFunctionType)) return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
    JSFunctionType other = (JSFunctionType)elementType;
    List<JSParameterTypeDecorator> otherParameters = other.getParameters();
    // Walks only the other function's parameters, so extra parameters on this side are not
    // checked. Past the end of this side's list, the other's parameter must be optional or rest:
    // own (a: string) against other (a: string, b?: number) passes, but against (a: string, b:
    // number) it fails.
    for (int i = 0; i < otherParameters.size(); i++) {
      JSParameterTypeDecorator otherParameter = otherParameters.get(i);
      if (i >= myParameters.size()) {
        if (otherParameter.isOptional() || otherParameter.isRest()) continue;
        return false;
      }
      JSType ownType = myParameters.get(i).getSimpleType();
      JSType otherType = otherParameter.getSimpleType();
      // A pair fails only when both types are known and neither is directly assignable to the
      // other; a missing type on either side passes.
      if (ownType != null && otherType != null &&
          !otherType.isDirectlyAssignableType(ownType, processingContext) && !ownType.isDirectlyAssignableType(otherType, processingContext)) {
        return false;
      }
    }
    // With no declared return type on this side, any return is accepted; otherwise the other's
    // return type must be assignable to this one's.
    return myReturnType == null || myReturnType.isDirectlyAssignableType(other.getReturnType(), processingContext);
  }

  @Override
  protected int hashCodeImpl() {
    // Combines the parameter decorators, return type and this type through JSTypeHashCodeUtil,
    // using its null-tolerant helper for the two nullable parts.
    return Objects.hash(JSTypeHashCodeUtil.getHashCodeForDecorators(myParameters), JSTypeHashCodeUtil.getHashCodeSafe(myReturnType),
                        JSTypeHashCodeUtil.getHashCodeSafe(myThisType));
  }
}
