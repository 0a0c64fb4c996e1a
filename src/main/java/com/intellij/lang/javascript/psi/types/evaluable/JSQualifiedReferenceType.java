/*
 * Defers the type of a property read on a qualifier whose own type may still be unresolved, so the
 * work happens at substitution. The qualifier type is held as a child. Substitution resolves the
 * qualifier first, then looks the name up in the qualifier's record form. Serialization writes the
 * name before the qualifier, and the reading constructor must consume them in that same order.
 * Visiting, hierarchy copies, equivalence and hashing all pass through to the qualifier, so two
 * instances match only with equal names and equivalent qualifiers.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * The type of a qualified reference {@code q.name} where the qualifier has the given type: the type of the qualifier's
 * property of that name; any where it has none.
 */
public final class JSQualifiedReferenceType extends JSTypeBaseImpl implements JSCodeBasedType, JSEvaluableType {
  /**
   * Property name looked up on the qualifier; compared with String.equals in equivalence, so
   * matching is case-sensitive.
   */
  private final @NotNull String myReferenceName;
  /**
   * Type of the part left of the dot; it can itself be evaluable, which is why substitution
   * resolves it before the lookup.
   */
  private final @NotNull JSType myQualifierType;

  public JSQualifiedReferenceType(@NotNull String referenceName, @NotNull JSType qualifierType, @NotNull JSTypeSource source) {
    super(source);
    myReferenceName = referenceName;
    myQualifierType = qualifierType;
  }

  /**
   * Read back by the type serializer: the name, then the qualifier type.
   */
  public JSQualifiedReferenceType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Reads mirror the order serialize writes; reading the qualifier before the name would
    // misparse stored data.
    myReferenceName = JSTypeSerializer.readString(inputStream);
    myQualifierType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeString(myReferenceName, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myQualifierType, outputStream);
  }

  public @NotNull String getReferenceName() {
    return myReferenceName;
  }

  public @NotNull JSType getQualifierType() {
    return myQualifierType;
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // Substituting first turns a nested evaluable qualifier into a concrete type. For `a.b.c`, the
    // outer type holds name "c" over a qualified type for "b", and the inner one resolves before
    // "c" is looked up.
    JSType qualifier = myQualifierType.substitute(context);
    // A qualifier that cannot be substituted propagates null to the caller instead of falling back
    // to any.
    if (qualifier == null) return null;
    // The lookup runs on the record view of the qualifier; no signature, or a signature without a
    // type, falls through to any below.
    JSRecordType.PropertySignature property = qualifier.asRecordType().findPropertySignature(myReferenceName);
    JSType type = property != null ? property.getJSType() : null;
    // Example: qualifier `{x: number}` with name "y" has no property "y", so the result is any
    // from this type's source.
    return type != null ? type : JSAnyType.get(getSource());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Text is the qualifier's text followed by ".name", e.g. "Foo.bar".
    myQualifierType.buildTypeText(format, builder);
    builder.append(".").append(myReferenceName);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myQualifierType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType qualifier = myQualifierType.transformTypeHierarchy(childTransform);
    // When the transform leaves the qualifier identical and the source unchanged, the same
    // instance is returned, so unchanged hierarchies allocate nothing.
    return qualifier == myQualifierType && newSource == getSource() ? this : new JSQualifiedReferenceType(myReferenceName, qualifier, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSQualifiedReferenceType(myReferenceName, myQualifierType, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSQualifiedReferenceType other = (JSQualifiedReferenceType)type;
    // Names must be equal; the qualifiers are then compared with the same context and resolve flag
    // the caller passed in.
    return myReferenceName.equals(other.myReferenceName) && myQualifierType.isEquivalentTo(other.myQualifierType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    // Combines the name and qualifier hashes as name * 31 + qualifier, matching the two parts
    // compared for equivalence.
    return myReferenceName.hashCode() * 31 + myQualifierType.hashCode();
  }
}
