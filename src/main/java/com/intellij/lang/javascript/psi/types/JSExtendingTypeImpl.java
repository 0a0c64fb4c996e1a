/*
 * Models a type that pairs a main type with a parent type. Only the main type is printed as text,
 * but assignability and the record form treat the pair as a union of both types. Serialization
 * writes the main type and then the parent type, and the stream constructor reads them back in
 * that order. A hierarchy transform returns this same instance when neither child changes.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSExtendingTypeImpl extends JSTypeBaseImpl {
  @NotNull
  private final JSType myType;
  @NotNull
  private final JSType myParentType;

  public JSExtendingTypeImpl(@NotNull JSType type, @NotNull JSType parentType, @NotNull JSTypeSource source) {
    super(source);
    myType = type;
    myParentType = parentType;
  }

  /**
   * Reads the main type and then the parent type, the order serialize writes them; swapping either
   * side breaks the round trip.
   */
  JSExtendingTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    myParentType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    // The two child types follow the base-class data in the output, so the stream constructor sees
    // them after the base part.
    super.serialize(outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myParentType, outputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The parent type is left out of the text, so two instances that differ only in their parent
    // print the same, even though hashCodeImpl and equivalence tell them apart.
    myType.buildTypeText(format, builder);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myType, myParentType);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // A fresh union of the main and parent types is built on every call and not cached, so an
    // element fits if it fits that union.
    JSType equivalentType = JSCompositeTypeFactory.createUnionType(getSource(), myType, myParentType);
    return equivalentType.isDirectlyAssignableType(elementType, processingContext);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext processingContext,   boolean allowResolve) {
    // The cast assumes the caller passes an instance of this class; both children must be
    // equivalent, in order.
    JSExtendingTypeImpl other = (JSExtendingTypeImpl)type;
    return myType.isEquivalentTo(other.myType, processingContext, allowResolve) &&
           myParentType.isEquivalentTo(other.myParentType, processingContext, allowResolve);
  }

  @NotNull
  public JSType getType() {
    return myType;
  }

  @NotNull
  public JSType getParentType() {
    return myParentType;
  }

  @Override
  @NotNull
  protected JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                     @NotNull JSTypeSource newSource) {
    JSType type = JSTypeUtils.transformTypeHierarchySafe(getType(), childTransform);
    JSType parentType = JSTypeUtils.transformTypeHierarchySafe(getParentType(), childTransform);
    // Identity checks: when the transform returns both children unchanged, the existing instance
    // is reused instead of allocating a copy under newSource.
    if (type == getType() && parentType == getParentType()) {
      return this;
    }
    return new JSExtendingTypeImpl(type, parentType, newSource);
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSExtendingTypeImpl(getType(), getParentType(), source);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myType.accept(visitor);
    myParentType.accept(visitor);
  }
  @Override
  @NotNull
  protected JSRecordType asRecordTypeNoCache() {
    JSRecordType recordType = myType.asRecordType();
    // If either side has no record form, the whole type has none; otherwise the two record types
    // are merged through a contextual union.
    if (recordType instanceof JSNotARecordType) {
      return JSTypeCastUtil.NO_RECORD_TYPE;
    }
    JSRecordType parentRecordType = myParentType.asRecordType();
    if (parentRecordType instanceof JSNotARecordType) {
      return JSTypeCastUtil.NO_RECORD_TYPE;
    }
    return JSCompositeTypeFactory.createContextualUnionType(Arrays.asList(recordType, parentRecordType), getSource()).asRecordType();
  }
}
