/*
 * Holds an object type and an index type and resolves the access during substitution.
 * substituteImpl substitutes both parts and, unless either is itself a bare generic parameter,
 * asks the static getMemberType for the member type. getMemberType tries tuple elements, array
 * elements, named properties and then index signatures, and recurses over union keys. Where it
 * finds nothing, the access is rebuilt over the substituted parts. Every rebuilt instance comes
 * from copyWith, which a subclass can override to keep its own class.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * A TypeScript indexed access type, {@code T[K]}: once T and K are known, the type of T's member K (a property for a string
 * literal, an element for a number on arrays and tuples, an index signature otherwise; a union of keys gives the union of
 * their member types). Where a member can't be found the access stays as written.
 */
public class TypeScriptIndexedAccessJSTypeImpl extends JSTypeBaseImpl {
  private final @NotNull JSType myObjectType;
  private final @NotNull JSType myIndexType;

  public TypeScriptIndexedAccessJSTypeImpl(@NotNull JSType objectType, @NotNull JSType indexType, @NotNull JSTypeSource source) {
    super(source);
    myObjectType = objectType;
    myIndexType = indexType;
  }

  /**
   * Read back by the type serializer: the object type, then the index type.
   */
  public TypeScriptIndexedAccessJSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Reads in the same order serialize writes: the object type, then the index type.
    myObjectType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    myIndexType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myObjectType, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myIndexType, outputStream);
  }

  public @NotNull JSType getObjectType() {
    return myObjectType;
  }

  public @NotNull JSType getIndexType() {
    return myIndexType;
  }

  /**
   * The member type of {@code objectType} at {@code indexType}, or null where there is none.
   */
  public static @Nullable JSType getMemberType(@NotNull JSType objectType, @NotNull JSType indexType, @NotNull JSTypeSource source) {
    // Every key of a union must resolve: one missing member makes the whole result null, so a
    // partly known union is never returned. Example: {a: string}["a" | "b"] gives null.
    if (indexType instanceof JSUnionType) {
      List<JSType> members = new ArrayList<>();
      for (JSType key : ((JSUnionType)indexType).getTypes()) {
        JSType member = getMemberType(objectType, key, source);
        if (member == null) return null;
        members.add(member);
      }
      return JSCompositeTypeFactory.createUnionType(source, members);
    }
    // A number literal and plain number both count as number keys for tuples, arrays and number
    // index signatures.
    boolean numberKey = indexType instanceof JSNumberLiteralTypeImpl || indexType instanceof JSNumberType;
    if (numberKey && objectType instanceof JSTupleType) {
      List<JSType> elements = ((JSTupleType)objectType).getTypes();
      if (indexType instanceof JSNumberLiteralTypeImpl) {
        double index = ((JSNumberLiteralTypeImpl)indexType).getLiteral();
        // The literal is a double, and the comparison with the cast value lets only integral
        // values through. Example: 1.0 gives position 1, while 1.5, -1 or any position past the
        // last element give null.
        int position = (int)index;
        return position == index && position >= 0 && position < elements.size() ? elements.get(position) : null;
      }
      // A plain number key gives the union of all elements, so [string, boolean][number] is string
      // | boolean; an empty tuple gives null.
      return elements.isEmpty() ? null : JSCompositeTypeFactory.createUnionType(source, elements);
    }
    // Arrays whose isPrimitive is false give their element type for any number key, without a
    // range check.
    if (numberKey && objectType instanceof JSArrayType && !((JSArrayType)objectType).isPrimitive()) {
      return ((JSArrayType)objectType).getType();
    }
    JSRecordType record = objectType.asRecordType();
    // A string literal is used as the property name, and a number literal uses its literal text,
    // so a number key can also match a property of a record.
    String name = indexType instanceof JSStringLiteralTypeImpl ? ((JSStringLiteralTypeImpl)indexType).getLiteral()
                  : indexType instanceof JSNumberLiteralTypeImpl ? ((JSNumberLiteralTypeImpl)indexType).getLiteralText() : null;
    if (name != null) {
      JSRecordType.PropertySignature property = record.findPropertySignature(name);
      if (property != null) return property.getJSType();
    }
    // Reached only when no property matched. Keys that are named, plain string or number fall back
    // to index signatures; any other index type gives null.
    if (name != null || indexType instanceof JSStringType || numberKey) {
      if (numberKey) {
        // A number key prefers a number index signature and falls back to the string one, while a
        // string key consults only the string one.
        JSRecordType.IndexSignature numberIndex = record.findIndexer(JSNumberType.class);
        if (numberIndex != null) return numberIndex.getMemberType();
      }
      JSRecordType.IndexSignature stringIndex = record.findIndexer(JSStringType.class);
      if (stringIndex != null) return stringIndex.getMemberType();
    }
    return null;
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType objectType = myObjectType.substitute(context);
    JSType indexType = myIndexType.substitute(context);
    if (objectType == null || indexType == null) return null;
    // Only a bare generic parameter blocks evaluation here; parts that hold generic parameters
    // deeper inside are still passed to getMemberType.
    if (!(objectType instanceof JSGenericParameterType) && !(indexType instanceof JSGenericParameterType)) {
      JSType member = getMemberType(objectType, indexType, getSource());
      if (member != null) return member;
    }
    // Reference comparison keeps this instance when neither part changed; otherwise the unresolved
    // access is rebuilt through copyWith.
    return objectType == myObjectType && indexType == myIndexType ? this : copyWith(objectType, indexType, getSource());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    myObjectType.buildTypeText(format, builder);
    builder.append("[");
    myIndexType.buildTypeText(format, builder);
    builder.append("]");
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myObjectType.accept(visitor);
    myIndexType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType objectType = myObjectType.transformTypeHierarchy(childTransform);
    JSType indexType = myIndexType.transformTypeHierarchy(childTransform);
    // Also compares the source, because the transform can change it even when no child changed.
    return objectType == myObjectType && indexType == myIndexType && newSource == getSource()
           ? this : copyWith(objectType, indexType, newSource);
  }

  /**
   * The same access over other object and index types, with the given source.
   */
  protected @NotNull JSType copyWith(@NotNull JSType objectType, @NotNull JSType indexType, @NotNull JSTypeSource source) {
    return new TypeScriptIndexedAccessJSTypeImpl(objectType, indexType, source);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return copyWith(myObjectType, myIndexType, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    TypeScriptIndexedAccessJSTypeImpl other = (TypeScriptIndexedAccessJSTypeImpl)type;
    return myObjectType.isEquivalentTo(other.myObjectType, context, allowResolve) &&
           myIndexType.isEquivalentTo(other.myIndexType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    // Combines the two hashes in the order object, index, the same order the equivalence test
    // uses.
    return myObjectType.hashCode() * 31 + myIndexType.hashCode();
  }
}
