/*
 * Holds a mapped type's key parameter, key type, optional name and value types and two modifier
 * states, and turns it into a record during substitution. substituteImpl substitutes the key, name
 * and value types. Once the key type is free of generic parameters, expand binds the parameter to
 * each key, builds one member per resulting name and returns a record; where it returns null, the
 * mapped type stays over the substituted parts. The key parameter itself is never substituted,
 * visited or transformed; it is compared and hashed by the name of its id. Serialization reads and
 * writes the six fields in one fixed order.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.generic.JSTypeSubstitutorImpl;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.lang.javascript.psi.types.recordImpl.IndexSignatureImpl;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A TypeScript mapped type, {@code { readonly [K in C as N]?: T }}. Once the key type C holds no generic parameters, it is the
 * record with one member per key of C: K takes the key, the member is named by N (or the key) and typed by T (any where T is
 * absent); string and number literal names give properties, string and number give index signatures, never gives nothing.
 * The {@code ?} and {@code readonly} modifiers ({@code +} adds, {@code -} removes) set the properties' optional and readonly
 * flags; without a modifier a property is required and writable.
 */
public final class TypeScriptMappedJSTypeImpl extends JSTypeBaseImpl {
  /** Modifier states: {@code -?}/{@code -readonly}, none, {@code ?}/{@code readonly} (or with {@code +}). */
  public static final int REMOVE = -1, NONE = 0, ADD = 1;

  /**
   * The K of the mapped type; only its generic id is used, to bind each key in expand and for the
   * text, equivalence and hashing.
   */
  private final @NotNull JSGenericParameterType myParameter;
  private final @NotNull JSType myKeyType;
  private final @Nullable JSType myNameType;
  private final @Nullable JSType myValueType;
  /**
   * Each modifier field holds REMOVE, NONE or ADD.
   */
  private final int myOptionalModifier;
  private final int myReadonlyModifier;

  public TypeScriptMappedJSTypeImpl(@NotNull JSGenericParameterType parameter,
                                    @NotNull JSType keyType,
                                    @Nullable JSType nameType,
                                    @Nullable JSType valueType,
                                    int optionalModifier,
                                    int readonlyModifier,
                                    @NotNull JSTypeSource source) {
    super(source);
    myParameter = parameter;
    myKeyType = keyType;
    myNameType = nameType;
    myValueType = valueType;
    myOptionalModifier = optionalModifier;
    myReadonlyModifier = readonlyModifier;
  }

  /**
   * Read back by the type serializer: the key parameter, the key type, the name and value types (may be absent), then the
   * optional and readonly modifiers.
   */
  public TypeScriptMappedJSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // The cast expects the first serialized type to be the generic parameter that serialize writes
    // first.
    myParameter = (JSGenericParameterType)JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    myKeyType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    myNameType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
    myValueType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
    // The modifiers are plain ints after the four types, in the order optional, then readonly.
    myOptionalModifier = JSTypeSerializer.readInt(inputStream);
    myReadonlyModifier = JSTypeSerializer.readInt(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myParameter, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myKeyType, outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(myNameType, outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(myValueType, outputStream);
    JSTypeSerializer.writeInt(myOptionalModifier, outputStream);
    JSTypeSerializer.writeInt(myReadonlyModifier, outputStream);
  }

  public @NotNull JSGenericParameterType getParameter() {
    return myParameter;
  }

  public @NotNull JSType getKeyType() {
    return myKeyType;
  }

  public @Nullable JSType getNameType() {
    return myNameType;
  }

  public @Nullable JSType getValueType() {
    return myValueType;
  }

  /**
   * The record for keys without generic parameters, or null where a key or name is no literal, string, number or never.
   */
  private @Nullable JSType expand(@NotNull JSType keys, @Nullable JSType nameType, @Nullable JSType valueType) {
    // A union of keys is walked member by member, and any other key type counts as one key.
    // Example: "a" | "b" gives two passes.
    List<JSType> keyTypes = keys instanceof JSUnionType ? ((JSUnionType)keys).getTypes() : Collections.singletonList(keys);
    List<JSRecordType.TypeMember> members = new ArrayList<>();
    for (JSType key : keyTypes) {
      // A fresh substitutor for each key binds only the parameter's id, so one key's binding never
      // reaches another.
      JSTypeSubstitutorImpl substitutor = new JSTypeSubstitutorImpl();
      substitutor.put(myParameter.getGenericId(), key);
      // Without an as clause the key itself is the name. After the binding, the name gets a
      // further substitute() call, while the value does not.
      JSType name = nameType == null ? key : JSTypeUtils.applyGenericArguments(nameType, substitutor).substitute();
      // A missing value type gives any, the same type the text shows.
      JSType value = valueType == null ? JSAnyType.get(getSource()) : JSTypeUtils.applyGenericArguments(valueType, substitutor);
      // A name may be a union, so one key can give several members that share the same value type.
      List<JSType> names = name instanceof JSUnionType ? ((JSUnionType)name).getTypes() : Collections.singletonList(name);
      for (JSType memberName : names) {
        // never names are skipped, so an as clause that evaluates to never drops that key.
        if (memberName instanceof TypeScriptNeverType) continue;
        String propertyName = memberName instanceof JSStringLiteralTypeImpl ? ((JSStringLiteralTypeImpl)memberName).getLiteral()
                              : memberName instanceof JSNumberLiteralTypeImpl ? ((JSNumberLiteralTypeImpl)memberName).getLiteralText()
                              : null;
        if (propertyName != null) {
          // Properties are optional or readonly only on ADD; since the members are built new here,
          // REMOVE and NONE both give required, writable properties.
          members.add(new PropertySignatureImpl(propertyName, value, myOptionalModifier == ADD, myReadonlyModifier == ADD));
        }
        else if (memberName instanceof JSStringType || memberName instanceof JSNumberType) {
          // Plain string and number names give index signatures, which take neither modifier.
          members.add(new IndexSignatureImpl(memberName, value, JSRecordMemberSourceFactory.createEmptySource(), false));
        }
        else {
          // Any other name, such as one that is still a generic parameter, aborts the whole record
          // even after members were collected, and the mapped type stays.
          return null;
        }
      }
    }
    return new JSRecordTypeImpl(getSource(), members);
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType keyType = myKeyType.substitute(context);
    // A null key type makes the whole mapped type null.
    if (keyType == null) return null;
    JSType nameType = myNameType == null ? null : myNameType.substitute(context);
    JSType valueType = myValueType == null ? null : myValueType.substitute(context);
    // Only the key type must be free of generic parameters; the name and value may still hold
    // some, and expand decides by what the names become.
    if (!JSTypeUtils.hasTypes(keyType, JSGenericParameterType.class)) {
      JSType record = expand(keyType, nameType, valueType);
      if (record != null) return record;
    }
    // Reference comparison keeps this when substitution changed nothing; otherwise the copy keeps
    // the same parameter and modifiers.
    return keyType == myKeyType && nameType == myNameType && valueType == myValueType
           ? this
           : new TypeScriptMappedJSTypeImpl(myParameter, keyType, nameType, valueType, myOptionalModifier, myReadonlyModifier, getSource());
  }

  private static @NotNull String modifierText(int modifier, @NotNull String text) {
    // Example: ADD with ? gives ?, REMOVE with readonly gives -readonly, and NONE gives an empty
    // string.
    return modifier == ADD ? text : modifier == REMOVE ? "-" + text : "";
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("{");
    // Example text: {readonly [K in T]?: any} for ADD on both modifiers and no value type; NONE
    // writes no readonly prefix.
    if (myReadonlyModifier != NONE) builder.append(modifierText(myReadonlyModifier, "readonly")).append(" ");
    builder.append("[").append(myParameter.getGenericId().getName()).append(" in ");
    myKeyType.buildTypeText(format, builder);
    if (myNameType != null) {
      builder.append(" as ");
      myNameType.buildTypeText(format, builder);
    }
    builder.append("]").append(modifierText(myOptionalModifier, "?")).append(": ");
    if (myValueType != null) {
      myValueType.buildTypeText(format, builder);
    }
    else {
      builder.append("any");
    }
    builder.append("}");
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    // The parameter is not visited; only the key, name and value types are.
    myKeyType.accept(visitor);
    if (myNameType != null) myNameType.accept(visitor);
    if (myValueType != null) myValueType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType keyType = myKeyType.transformTypeHierarchy(childTransform);
    // The name and value may be null, so they go through transformTypeHierarchySafe rather than a
    // direct call.
    JSType nameType = JSTypeUtils.transformTypeHierarchySafe(myNameType, childTransform);
    JSType valueType = JSTypeUtils.transformTypeHierarchySafe(myValueType, childTransform);
    return keyType == myKeyType && nameType == myNameType && valueType == myValueType && newSource == getSource()
           ? this
           : new TypeScriptMappedJSTypeImpl(myParameter, keyType, nameType, valueType, myOptionalModifier, myReadonlyModifier, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptMappedJSTypeImpl(myParameter, myKeyType, myNameType, myValueType, myOptionalModifier, myReadonlyModifier, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    TypeScriptMappedJSTypeImpl other = (TypeScriptMappedJSTypeImpl)type;
    // Parameters are compared by the name of their id, so {[K in X]: K} and {[P in X]: P} are not
    // equivalent; a null name or value type matches only null.
    return myOptionalModifier == other.myOptionalModifier && myReadonlyModifier == other.myReadonlyModifier &&
           myParameter.getGenericId().getName().equals(other.myParameter.getGenericId().getName()) &&
           myKeyType.isEquivalentTo(other.myKeyType, context, allowResolve) &&
           (myNameType == null ? other.myNameType == null : myNameType.isEquivalentTo(other.myNameType, context, allowResolve)) &&
           (myValueType == null ? other.myValueType == null : myValueType.isEquivalentTo(other.myValueType, context, allowResolve));
  }

  @Override
  protected int hashCodeImpl() {
    // Hashes the same fields the equivalence test compares, with the parameter taken by its id
    // name; under Objects.hash a null name or value type hashes as zero.
    return Objects.hash(myParameter.getGenericId().getName(), myKeyType, myNameType, myValueType, myOptionalModifier, myReadonlyModifier);
  }
}
