/*
 * Represents the record type of an object literal that is still marked fresh. Equivalence and
 * hashing depend only on the source element, not on the members. Removing freshness, which is also
 * how the record form is produced, builds a plain JSSimpleRecordTypeImpl with the same source and
 * members. createInstance decides whether a copy stays fresh.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class JSFreshObjectLiteralTypeImpl extends JSSimpleRecordTypeImpl implements JSFreshObjectLiteralType {
  public JSFreshObjectLiteralTypeImpl(@NotNull JSTypeSource source, @NotNull List<? extends TypeMember> typeMembers) {
    super(source, typeMembers, false);
  }

  JSFreshObjectLiteralTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  private JSFreshObjectLiteralTypeImpl(@NotNull JSTypeSource source,
                                       @NotNull List<TypeMember> allTypeMembers,
                                       @NotNull List<CallSignature> callSignatures,
                                       @NotNull List<IndexSignature> indexSignatures,
                                       @NotNull Map<String, PropertySignature> properties,
                                       @NotNull List<PropertySignature> computedProperties,
                                       boolean isWeakType
  ) {
    // The already split member lists go straight to the base class, so an unchanged copy skips
    // re-sorting the members; PropertySignature.EMPTY_MAP always fills the slot after properties.
    super(source, allTypeMembers, callSignatures, indexSignatures, properties, PropertySignature.EMPTY_MAP, computedProperties, isWeakType);
  }

  @Override
  protected boolean useCacheForRecordType() {
    // Caching is turned on because asRecordTypeNoCache allocates a new record type on each call.
    return true;
  }

  @Override
  @NotNull
  public JSRecordTypeImpl removeFreshness() {
    return new JSSimpleRecordTypeImpl(getSource(), getTypeMembers());
  }

  @Override
  @NotNull
  protected JSRecordTypeImpl createInstance(@NotNull final JSTypeSource source,
                                            @NotNull final List<TypeMember> newMembers,
                                            boolean membersChanged,
                                            boolean strictnessOnly) {

    // Only a strictness-only change keeps the result fresh; any other member change yields a plain
    // JSRecordTypeImpl. When members are unchanged, the private constructor reuses this instance's
    // precomputed lists under the new source.
    if (membersChanged) {
      return strictnessOnly ? new JSFreshObjectLiteralTypeImpl(source, newMembers) : new JSRecordTypeImpl(source, newMembers);
    }

    return new JSFreshObjectLiteralTypeImpl(source, myAllTypeMembers, myCallSignatures, myIndexSignatures, myProperties, myComputedProperties,
                                            myIsWeakType);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext processingContext, boolean allowResolve) {
    // Two fresh literals from the same source element count as equivalent even if their members
    // differ, which agrees with hashing on the source alone.
    return Objects.equals(type.getSourceElement(), getSourceElement());
  }

  @Override
  protected int hashCodeImpl() {
    return getSourceHashCode();
  }

  @Override
  @NotNull
  protected JSRecordType asRecordTypeNoCache() {
    return removeFreshness();
  }
}
