/*
 * Wraps an inner type with a set of JSDoc nullability decorations, "?" for nullable and "!" for
 * not-null. The public constructor flattens nested wrappers by merging their decoration sets, so
 * the inner type is never itself decorated when built that way. Serialization writes the inner
 * type followed by a flag string, and reading restores only the two JSDoc decorations from it.
 * Assignability first applies the null rules of the decorations and then falls back to the base
 * class and the inner type. Substitution and hierarchy copying build a new wrapper only when the
 * inner type actually changes.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeHashCodeUtil;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see com.intellij.lang.javascript.psi.types.JSDecoratedType
 */
public final class JSDecoratedTypeImpl extends JSTypeBaseImpl implements JSDecoratedType {
  @NotNull
  private final JSType myType;
  @NotNull
  private final Set<TypeDecoration> myDecorations;

  public JSDecoratedTypeImpl(@NotNull JSTypeSource source, @NotNull JSType type, @NotNull Set<TypeDecoration> decorations) {
    super(source);

    JSType finalOwner = type;
    Set<TypeDecoration> finalDecorators = decorations;

    // For example, wrapping a type already decorated with JSDOC_NOTNULL in a new JSDOC_NULLABLE
    // decoration gives one wrapper around the original inner type with both decorations.
    if (type instanceof JSDecoratedType) {
      finalOwner = ((JSDecoratedType)type).getOriginalType();

      EnumSet<TypeDecoration> merged = EnumSet.copyOf(((JSDecoratedType)type).getDecorations());
      merged.addAll(decorations);
      finalDecorators = merged;
    }

    myType = finalOwner;
    myDecorations = Collections.unmodifiableSet(finalDecorators);
  }

  JSDecoratedTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);

    myType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);

    String s = JSTypeSerializer.readString(inputStream);

    // Only "?" and "!" are recognised in the flag string, so any other TypeDecoration does not
    // survive a write and read round trip.
    EnumSet<TypeDecoration> decorations = EnumSet.noneOf(TypeDecoration.class);
    if (s.contains("?")) decorations.add(TypeDecoration.JSDOC_NULLABLE);
    if (s.contains("!")) decorations.add(TypeDecoration.JSDOC_NOTNULL);
    myDecorations = decorations;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);

    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);

    // With both decorations set, the flag string is "?!", and the reader accepts either order
    // because it checks with contains.
    String s = "";

    if (myDecorations.contains(TypeDecoration.JSDOC_NULLABLE)) {
      s += "?";
    }
    if (myDecorations.contains(TypeDecoration.JSDOC_NOTNULL)) {
      s += "!";
    }

    JSTypeSerializer.writeString(s, outputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // In CODE format for non-JavaScript dialects the decorations are dropped, and only the inner
    // type's text is emitted.
    if (format == TypeTextFormat.CODE && !isJavaScript()) {
      builder.append(myType.getTypeText(format));
    }
    else {
      if (myDecorations.contains(TypeDecoration.JSDOC_NOTNULL)) builder.append("!");
      if (myDecorations.contains(TypeDecoration.JSDOC_NULLABLE)) builder.append("?");
      // Parentheses are added only when a prefix was written and JSTypeUtils reports that the
      // inner type needs wrapping, so that the prefix applies to the whole inner type.
      boolean wrapInBrackets = (myDecorations.contains(TypeDecoration.JSDOC_NOTNULL) || myDecorations.contains(TypeDecoration.JSDOC_NULLABLE)) &&
                               JSTypeUtils.isNeedWrapTypeForSerialization(myType);
      if (wrapInBrackets) builder.append("(");
      myType.buildTypeText(format, builder);
      if (wrapInBrackets) builder.append(")");
    }
  }

  @Override
  protected int hashCodeImpl() {
    // The hash uses the same two parts that isEquivalentToWithSameClass compares, the inner type
    // and the decoration set.
    return Objects.hash(myType, JSTypeHashCodeUtil.getHashCode(myDecorations));
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType,
                                                 @NotNull ProcessingContext processingContext) {
    // When both decorations are present, the not-null branch wins because the nullable check is an
    // else-if, so null and nullable-decorated types are rejected.
    if (myDecorations.contains(TypeDecoration.JSDOC_NOTNULL)) {
      if (elementType instanceof JSNullType ||
          elementType instanceof JSDecoratedTypeImpl && ((JSDecoratedTypeImpl)elementType).myDecorations.contains(TypeDecoration.JSDOC_NULLABLE)) {
        return false;
      }
    }
    else if (myDecorations.contains(TypeDecoration.JSDOC_NULLABLE) && (elementType instanceof JSNullType)) {
      // A nullable wrapper accepts the null type directly, before any check of the inner type.
      return true;
    }
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @NotNull
  @Override
  protected JSTypeCastUtil.AssignableResult isDirectlyAssignableTypeCommon(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    JSTypeCastUtil.AssignableResult assignableResult = super.isDirectlyAssignableTypeCommon(elementType, processingContext);
    // A strict result from the base class is kept; otherwise the inner type's own assignability
    // answer is converted to a strict result.
    if (assignableResult.isStrict()) return assignableResult;
    return JSTypeCastUtil.toStrictAssignable(myType.isDirectlyAssignableType(elementType, processingContext));
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext processingContext, boolean allowResolve) {
    // The caller must pass a JSDecoratedTypeImpl, otherwise this cast throws ClassCastException;
    // set equality ignores the order of the decorations.
    JSDecoratedTypeImpl decoratedType = (JSDecoratedTypeImpl)type;
    return myDecorations.equals(decoratedType.getDecorations()) &&
           myType.isEquivalentTo(decoratedType.getType(), processingContext, allowResolve);
  }

  @NotNull
  @Override
  public Set<TypeDecoration> getDecorations() {
    return myDecorations;
  }

  @NotNull
  public JSType getType() {
    return myType;
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    // Visitors only descend into the inner type, since the decorations hold no types.
    myType.accept(visitor);
  }

  @NotNull
  @Override
  protected JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                     @NotNull JSTypeSource newSource) {
    JSType oldType = getType();
    JSType newType = JSTypeUtils.transformTypeHierarchySafe(oldType, childTransform);
    // Returning this when the inner type is unchanged keeps the existing source instead of
    // applying newSource.
    if (oldType == newType) return this;
    return new JSDecoratedTypeImpl(newSource, newType, getDecorations());
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSDecoratedTypeImpl(source, getType(), getDecorations());
  }

  @Override
  @NotNull
  public JSType getOriginalType() {
    return myType;
  }

  @Override
  @NotNull
  public JSType distributeType() {
    if (myType instanceof JSDistributedType) {
      JSType distributeType = ((JSDistributedType)myType).distributeType();
      // Because of that identity test, a new wrapper is built with the distributed inner type
      // unless the result is the inner type itself.
      return distributeType == myType ? this : new JSDecoratedTypeImpl(getSource(), distributeType, getDecorations());
    }
    return this;
  }

  @Override
  @Nullable
  public JSType substituteImpl(@NotNull final JSTypeSubstitutionContext context) {
    JSType original = myType;
    JSType expanded = original.substitute(context);
    // A failed substitution of the inner type makes the whole decorated type fail with null.
    if (expanded == null) return null;
    if (expanded != original) {
      return new JSDecoratedTypeImpl(getSource(), expanded, myDecorations);
    }
    return this;
  }

  @Override
  @NotNull
  protected JSRecordType asRecordTypeNoCache() {
    // The record view is that of the inner type alone, with the decorations playing no part.
    return myType.asRecordType();
  }

  @Override
  public boolean hasDecorator(@NotNull TypeDecoration decoration) {
    return myDecorations.contains(decoration);
  }
}
