/*
 * Builds a record type straight from a list of members. The public three-argument constructor has
 * a plain JSRecordTypeImpl split the members into call signatures, index signatures, properties,
 * private and computed properties, then copies that split through the private constructor.
 * createInstance keeps copies of this subclass: it splits again only when the members changed, and
 * otherwise reuses this instance's split collections with the new source.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import org.jetbrains.annotations.NotNull;

import java.text.CharacterIterator;
import java.util.List;
import java.util.Map;

/**
 * A record type built from members alone, such as the type of an object literal, without declarations behind it.
 */
public class JSSimpleRecordTypeImpl extends JSRecordTypeImpl {
  /**
   * @param isWeakType whether the members make a weak type; the members are split as given, so a record passed here weak is
   *                   weak whatever its members are
   */
  public JSSimpleRecordTypeImpl(@NotNull JSTypeSource source, @NotNull List<? extends JSRecordType.TypeMember> typeMembers, boolean isWeakType) {
    // The members are split once by a temporary JSRecordTypeImpl on the same source, and only its
    // collections and weak flag are kept.
    this(source, new JSRecordTypeImpl(source, typeMembers), isWeakType);
  }

  public JSSimpleRecordTypeImpl(@NotNull JSTypeSource source, @NotNull List<? extends JSRecordType.TypeMember> typeMembers) {
    super(source, typeMembers);
  }

  private JSSimpleRecordTypeImpl(@NotNull JSTypeSource source, @NotNull JSRecordTypeImpl split, boolean isWeakType) {
    // The result is weak if the caller asks for it or if the split found the members weak, so
    // passing false never clears weakness the members imply.
    super(source, split.myAllTypeMembers, split.myCallSignatures, split.myIndexSignatures, split.myProperties, split.myPrivateProperties,
          split.myComputedProperties, isWeakType || split.myIsWeakType);
  }

  protected JSSimpleRecordTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  protected JSSimpleRecordTypeImpl(@NotNull JSTypeSource source,
                                   @NotNull List<TypeMember> allTypeMembers,
                                   @NotNull List<CallSignature> callSignatures,
                                   @NotNull List<IndexSignature> indexSignatures,
                                   @NotNull Map<String, PropertySignature> properties,
                                   @NotNull Map<String, PropertySignature> privateProperties,
                                   @NotNull List<PropertySignature> computedProperties,
                                   boolean isWeakType) {
    super(source, allTypeMembers, callSignatures, indexSignatures, properties, privateProperties, computedProperties, isWeakType);
  }

  @Override
  protected @NotNull JSRecordTypeImpl createInstance(@NotNull JSTypeSource source,
                                                     @NotNull List<TypeMember> newMembers,
                                                     boolean membersChanged,
                                                     boolean strictnessOnly) {
    // New members are split again, and this type's weak flag is carried over and OR-ed with
    // whatever the new split yields.
    if (membersChanged) return new JSSimpleRecordTypeImpl(source, newMembers, myIsWeakType);
    // Unchanged members reuse this type's already split collections under the new source, with no
    // second split.
    return new JSSimpleRecordTypeImpl(source, myAllTypeMembers, myCallSignatures, myIndexSignatures, myProperties, myPrivateProperties,
                                      myComputedProperties, myIsWeakType);
  }
}
