/*
 * Builds an object type from a flat member list and answers questions about it from fields filled
 * once. The main constructor sorts each member by kind into separate read-only collections, so
 * lookups by name, the signature lists and the weak-type flag need no further walk. Type text,
 * visiting, serialization, equivalence and hashing all walk the full member list in its given
 * order, so the same members in another order compare and print differently. copyTypeHierarchy
 * transforms each member and hands the result to createInstance, which re-sorts the members only
 * when some member changed.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeHashCodeUtil;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.recordImpl.CallSignatureImpl;
import com.intellij.lang.javascript.psi.types.recordImpl.IndexSignatureImpl;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

/**
 * An object type given by its members (`{a: T; m(): R; (x): R; [k: string]: V}`). The members are kept as given and split by
 * kind: properties and methods by name (the first of a name wins), private names apart, computed properties, call and
 * construct signatures, index signatures.
 */
public class JSRecordTypeImpl extends JSTypeBaseImpl implements JSRecordType {
  /**
   * Every member in the order given. The collections below are derived from it, and text,
   * equivalence, hash and serialization follow this order.
   */
  protected final @NotNull List<TypeMember> myAllTypeMembers;
  protected final @NotNull List<CallSignature> myCallSignatures;
  protected final @NotNull List<IndexSignature> myIndexSignatures;
  /**
   * Named non-private properties. When a name is given twice, only the first member is kept here;
   * the later ones remain only in myAllTypeMembers.
   */
  protected final @NotNull Map<String, PropertySignature> myProperties;
  /**
   * Properties with private names, kept apart so a lookup by a plain name never finds them. The
   * type text adds a # before the name.
   */
  protected final @NotNull Map<String, PropertySignature> myPrivateProperties;
  /**
   * Computed properties, which have no key here, in the order given.
   */
  protected final @NotNull List<PropertySignature> myComputedProperties;
  /**
   * Computed once from the split collections; see computeWeak for the rule.
   */
  protected final boolean myIsWeakType;

  public JSRecordTypeImpl(@NotNull JSTypeSource source, @NotNull List<? extends TypeMember> typeMembers) {
    super(source);
    // List.copyOf takes a snapshot, so later changes to the caller's list do not reach this
    // record, and it throws on a null element.
    myAllTypeMembers = List.copyOf(typeMembers);
    List<CallSignature> callSignatures = new ArrayList<>();
    List<IndexSignature> indexSignatures = new ArrayList<>();
    Map<String, PropertySignature> properties = new LinkedHashMap<>();
    Map<String, PropertySignature> privateProperties = new LinkedHashMap<>();
    List<PropertySignature> computedProperties = new ArrayList<>();
    // ComputedMember is tested before PropertySignature, so a computed property goes to the
    // computed list and not to the name map. The cast below assumes every ComputedMember is a
    // PropertySignature. A member of none of these kinds stays only in myAllTypeMembers.
    for (TypeMember member : typeMembers) {
      if (member instanceof CallSignature) {
        callSignatures.add((CallSignature)member);
      }
      else if (member instanceof IndexSignature) {
        indexSignatures.add((IndexSignature)member);
      }
      else if (member instanceof ComputedMember) {
        computedProperties.add((PropertySignature)member);
      }
      else if (member instanceof PropertySignature) {
        PropertySignature property = (PropertySignature)member;
        (property.isPrivateName() ? privateProperties : properties).putIfAbsent(property.getMemberName(), property);
      }
    }
    myCallSignatures = Collections.unmodifiableList(callSignatures);
    myIndexSignatures = Collections.unmodifiableList(indexSignatures);
    myProperties = Collections.unmodifiableMap(properties);
    // Records without private names share PropertySignature.EMPTY_MAP instead of wrapping an empty
    // map of their own.
    myPrivateProperties = privateProperties.isEmpty() ? PropertySignature.EMPTY_MAP : Collections.unmodifiableMap(privateProperties);
    myComputedProperties = Collections.unmodifiableList(computedProperties);
    // This must run after the maps and lists are built, because it reads the finished collections.
    myIsWeakType = computeWeak(myProperties, myCallSignatures, myIndexSignatures);
  }

  /**
   * Read back by the type serializer: the member list, as {@link #serialize} writes it.
   */
  protected JSRecordTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    // Delegates to the main constructor, so members read back are sorted by kind exactly like
    // freshly built ones.
    this(source, JSTypeSerializer.TYPE_MEMBERS_SERIALIZER.read(source, inputStream));
  }

  /**
   * Takes members already split by kind, for copies that keep the members of another record.
   */
  protected JSRecordTypeImpl(@NotNull JSTypeSource source,
                             @NotNull List<TypeMember> allTypeMembers,
                             @NotNull List<CallSignature> callSignatures,
                             @NotNull List<IndexSignature> indexSignatures,
                             @NotNull Map<String, PropertySignature> properties,
                             @NotNull Map<String, PropertySignature> privateProperties,
                             @NotNull List<PropertySignature> computedProperties,
                             boolean isWeakType) {
    // Stores the collections as given, with no copy and no re-sorting. The caller must pass
    // collections that agree with allTypeMembers, as createInstance does by passing this record's
    // own fields.
    super(source);
    myAllTypeMembers = allTypeMembers;
    myCallSignatures = callSignatures;
    myIndexSignatures = indexSignatures;
    myProperties = properties;
    myPrivateProperties = privateProperties;
    myComputedProperties = computedProperties;
    myIsWeakType = isWeakType;
  }

  /**
   * A record is weak when it has at least one named property, every one of them is optional, and
   * it has no call or index signatures. Private and computed properties are not counted. {a?:
   * number; b?: string} is weak; {} and {a?: number; (): void} are not.
   */
  private static boolean computeWeak(@NotNull Map<String, PropertySignature> properties,
                                     @NotNull List<CallSignature> callSignatures,
                                     @NotNull List<IndexSignature> indexSignatures) {
    if (properties.isEmpty() || !callSignatures.isEmpty() || !indexSignatures.isEmpty()) return false;
    for (PropertySignature property : properties.values()) {
      if (!property.isOptional()) return false;
    }
    return true;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    // Writes only the full member list. The reading constructor rebuilds the split collections
    // from it.
    JSTypeSerializer.TYPE_MEMBERS_SERIALIZER.write(myAllTypeMembers, outputStream);
  }

  @Override
  public @NotNull List<TypeMember> getTypeMembers() {
    return myAllTypeMembers;
  }

  @Override
  public @NotNull Set<String> getPropertyNames() {
    // Read-only key set that holds neither private names nor computed properties.
    return myProperties.keySet();
  }

  @Override
  public @Nullable PropertySignature findPropertySignature(@NotNull String name) {
    return myProperties.get(name);
  }

  public @Nullable PropertySignature findPrivatePropertySignature(@NotNull String name) {
    return myPrivateProperties.get(name);
  }

  public @NotNull List<PropertySignature> getComputedProperties() {
    return myComputedProperties;
  }

  @Override
  public @NotNull List<CallSignature> getCallSignatures() {
    return myCallSignatures;
  }

  @Override
  public @NotNull List<IndexSignature> getIndexSignatures() {
    return myIndexSignatures;
  }

  /**
   * Takes the first index signature in order whose key type has exactly this class; a subclass of
   * keyTypeClass does not match. Signatures with a null key type are skipped.
   */
  @Override
  public @Nullable IndexSignature findIndexer(@NotNull Class<? extends JSType> keyTypeClass) {
    for (IndexSignature signature : myIndexSignatures) {
      JSType keyType = signature.getMemberParameterType();
      if (keyType != null && keyType.getClass() == keyTypeClass) return signature;
    }
    return null;
  }

  @Override
  public boolean isWeak() {
    return myIsWeakType;
  }

  @Override
  public boolean hasProperties() {
    // Unlike the weak check, private and computed properties count here.
    return !myProperties.isEmpty() || !myPrivateProperties.isEmpty() || !myComputedProperties.isEmpty();
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    return this;
  }

  @Override
  protected @NotNull Stream<JSType> getFunctionTypesImpl(@NotNull ProcessingContext processingContext, boolean newCallSignatures) {
    // With newCallSignatures true, only construct signatures (those printed with new) are kept;
    // with false, only plain call signatures.
    return myCallSignatures.stream().filter(signature -> signature.hasNew() == newCallSignatures).map(CallSignature::getFunctionType);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("{");
    // Members print in their given order. {a: string; b?: number} prints with "; " for TypeScript
    // and as {a: string, b?: number} otherwise.
    String separator = isTypeScript() ? "; " : ", ";
    boolean first = true;
    for (TypeMember member : myAllTypeMembers) {
      if (!first) builder.append(separator);
      first = false;
      buildMemberText(member, format, builder);
    }
    builder.append("}");
  }

  private static void buildMemberText(@NotNull TypeMember member, @NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The parts are appended in a fixed order: readonly, an opening bracket for a computed member,
    // #, name, a closing bracket, ?, then the type. A const optional private property prints as
    // readonly #x?: number.
    if (member instanceof PropertySignature) {
      PropertySignature property = (PropertySignature)member;
      if (property.isConst()) builder.append("readonly ");
      if (member instanceof ComputedMember) builder.append("[");
      if (property.isPrivateName()) builder.append("#");
      builder.append(property.getMemberName());
      if (member instanceof ComputedMember) builder.append("]");
      if (property.isOptional()) builder.append("?");
      builder.append(": ");
      appendType(property.getJSType(), format, builder);
    }
    else if (member instanceof CallSignature) {
      if (((CallSignature)member).hasNew()) builder.append("new ");
      ((CallSignature)member).getFunctionType().buildTypeText(format, builder);
    }
    else if (member instanceof IndexSignature) {
      // The key is always printed under the name key, whatever name was declared.
      builder.append("[key: ");
      appendType(((IndexSignature)member).getMemberParameterType(), format, builder);
      builder.append("]: ");
      appendType(((IndexSignature)member).getMemberType(), format, builder);
    }
  }

  private static void appendType(@Nullable JSType type, @NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // A member with no type prints as any, so the text always stays well formed.
    if (type == null) {
      builder.append("any");
    }
    else {
      type.buildTypeText(format, builder);
    }
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    // Visits the nested types of every member, including both call and construct signatures. Null
    // property, key and value types are skipped.
    for (TypeMember member : myAllTypeMembers) {
      if (member instanceof PropertySignature) {
        JSType type = ((PropertySignature)member).getJSType();
        if (type != null) type.accept(visitor);
      }
      else if (member instanceof CallSignature) {
        ((CallSignature)member).getFunctionType().accept(visitor);
      }
      else if (member instanceof IndexSignature) {
        JSType parameterType = ((IndexSignature)member).getMemberParameterType();
        JSType memberType = ((IndexSignature)member).getMemberType();
        if (parameterType != null) parameterType.accept(visitor);
        if (memberType != null) memberType.accept(visitor);
      }
    }
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    List<TypeMember> newMembers = new ArrayList<>(myAllTypeMembers.size());
    boolean changed = false;
    // Change is detected by identity. A member counts as changed only when transformMember returns
    // a different object.
    for (TypeMember member : myAllTypeMembers) {
      TypeMember newMember = transformMember(member, childTransform);
      changed |= newMember != member;
      newMembers.add(newMember);
    }
    // When nothing changed and the source is the same object, the record itself is returned and
    // nothing is allocated.
    if (!changed && newSource == getSource()) return this;
    // When only the source differs, membersChanged is false, so createInstance reuses the already
    // sorted collections.
    return createInstance(newSource, changed ? newMembers : myAllTypeMembers, changed, false);
  }

  private static @NotNull TypeMember transformMember(@NotNull TypeMember member,
                                                     @NotNull Function<? super JSType, ? extends JSType> childTransform) {
    // Property types are rewritten only for PropertySignatureImpl, which offers copyWithType;
    // other property kinds are returned unchanged.
    if (member instanceof PropertySignatureImpl) {
      JSType type = ((PropertySignatureImpl)member).getJSType();
      JSType newType = JSTypeUtils.transformTypeHierarchySafe(type, childTransform);
      return newType == type ? member : ((PropertySignatureImpl)member).copyWithType(newType);
    }
    if (member instanceof CallSignature) {
      JSFunctionType functionType = ((CallSignature)member).getFunctionType();
      JSType newType = functionType.transformTypeHierarchy(childTransform);
      // The call signature is kept as it was when the transform yields the same object, or a type
      // that is not a function type.
      return newType == functionType || !(newType instanceof JSFunctionType)
             ? member
             : new CallSignatureImpl(((CallSignature)member).hasNew(), (JSFunctionType)newType);
    }
    if (member instanceof IndexSignature) {
      IndexSignature signature = (IndexSignature)member;
      JSType parameterType = JSTypeUtils.transformTypeHierarchySafe(signature.getMemberParameterType(), childTransform);
      JSType memberType = JSTypeUtils.transformTypeHierarchySafe(signature.getMemberType(), childTransform);
      return parameterType == signature.getMemberParameterType() && memberType == signature.getMemberType()
             ? member
             : new IndexSignatureImpl(parameterType, memberType, signature.getMemberSource(), signature.isForComputedProperty());
    }
    return member;
  }

  /**
   * A record of this kind with the source and members given.
   *
   * @param membersChanged  whether the members differ from this record's
   * @param strictnessOnly  whether only the strictness of the members' types changed
   */
  protected @NotNull JSRecordTypeImpl createInstance(@NotNull JSTypeSource source,
                                                     @NotNull List<TypeMember> newMembers,
                                                     boolean membersChanged,
                                                     boolean strictnessOnly) {
    // Changed members go through the main constructor to be sorted again. Otherwise every
    // collection of this record is shared. strictnessOnly is not read here.
    if (membersChanged) return new JSRecordTypeImpl(source, newMembers);
    return new JSRecordTypeImpl(source, myAllTypeMembers, myCallSignatures, myIndexSignatures, myProperties, myPrivateProperties,
                                myComputedProperties, myIsWeakType);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Only the source changes, so membersChanged is false and all collections are shared.
    return createInstance(source, myAllTypeMembers, false, true);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // The cast relies on callers passing a type of this same class. Members are compared pairwise
    // by position.
    List<TypeMember> otherMembers = ((JSRecordTypeImpl)type).myAllTypeMembers;
    if (otherMembers.size() != myAllTypeMembers.size()) return false;
    for (int i = 0; i < myAllTypeMembers.size(); i++) {
      if (!areMembersEquivalent(myAllTypeMembers.get(i), otherMembers.get(i), context, allowResolve)) return false;
    }
    return true;
  }

  private static boolean areMembersEquivalent(@NotNull TypeMember member,
                                              @NotNull TypeMember other,
                                              @Nullable ProcessingContext context,
                                              boolean allowResolve) {
    // Exact class equality comes first, so two different member classes never match, even with the
    // same name and type.
    if (member.getClass() != other.getClass()) return false;
    if (member instanceof PropertySignature) {
      PropertySignature property = (PropertySignature)member;
      PropertySignature otherProperty = (PropertySignature)other;
      return property.getMemberName().equals(otherProperty.getMemberName()) &&
             property.isOptional() == otherProperty.isOptional() &&
             property.isConst() == otherProperty.isConst() &&
             property.isPrivateName() == otherProperty.isPrivateName() &&
             areTypesEquivalent(property.getJSType(), otherProperty.getJSType(), context, allowResolve);
    }
    if (member instanceof CallSignature) {
      return ((CallSignature)member).hasNew() == ((CallSignature)other).hasNew() &&
             ((CallSignature)member).getFunctionType().isEquivalentTo(((CallSignature)other).getFunctionType(), context, allowResolve);
    }
    if (member instanceof IndexSignature) {
      IndexSignature signature = (IndexSignature)member;
      IndexSignature otherSignature = (IndexSignature)other;
      return areTypesEquivalent(signature.getMemberParameterType(), otherSignature.getMemberParameterType(), context, allowResolve) &&
             areTypesEquivalent(signature.getMemberType(), otherSignature.getMemberType(), context, allowResolve);
    }
    // Members of no known kind fall back to equals.
    return Objects.equals(member, other);
  }

  private static boolean areTypesEquivalent(@Nullable JSType type,
                                            @Nullable JSType other,
                                            @Nullable ProcessingContext context,
                                            boolean allowResolve) {
    // A null type matches only a null type.
    return type == null ? other == null : type.isEquivalentTo(other, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    int result = 0;
    for (TypeMember member : myAllTypeMembers) {
      // Order-dependent hash. Member hashes 1 then 2 give 31*1+2 = 33, while 2 then 1 give 31*2+1
      // = 63.
      result = 31 * result + member.getMemberHashCode();
    }
    return result;
  }
}
