/*
 * Pairs a type parameter's name with the type given for it, and lets the type framework serialize,
 * print, visit, transform and compare that pair. Serializing writes the name and then the real
 * type, and the reading constructor takes them back in the same order, so the two must change
 * together. The text reads as the name, " = ", then the real type's own text, such as "T =
 * string".
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.Objects;

/**
 * A type argument given by the name of the type parameter it is for ({@code Foo<T = string>}) rather than by position; the
 * generic type puts the real type at the parameter's position.
 */
public final class JSNamedTypeSubstitutorType extends JSTypeBaseImpl {
  private final @NotNull String myGenericName;
  private final @NotNull JSType myRealType;

  public JSNamedTypeSubstitutorType(@NotNull String genericName, @NotNull JSType realType, @NotNull JSTypeSource source) {
    super(source);
    myGenericName = genericName;
    myRealType = realType;
  }

  /**
   * Read back by the type serializer: the name, then the type.
   */
  JSNamedTypeSubstitutorType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Order must match serialize: the string first, then the nested type, which is read with this
    // type's own source.
    myGenericName = JSTypeSerializer.readString(inputStream);
    myRealType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeString(myGenericName, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myRealType, outputStream);
  }

  public @NotNull String getGenericName() {
    return myGenericName;
  }

  public @NotNull JSType getRealType() {
    return myRealType;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append(myGenericName);
    builder.append(" = ");
    // The real type appends into the same builder with the caller's format, so nested types print
    // in the same style.
    myRealType.buildTypeText(format, builder);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    // Only the real type is a child type; the name is plain text and is not visited.
    myRealType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType realType = JSTypeUtils.transformTypeHierarchySafe(myRealType, childTransform);
    // Returns this when neither the real type nor the source changed, so a transform that changes
    // nothing allocates no copy and keeps reference identity.
    return realType == myRealType && newSource == getSource() ? this : new JSNamedTypeSubstitutorType(myGenericName, realType, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSNamedTypeSubstitutorType(myGenericName, myRealType, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSNamedTypeSubstitutorType other = (JSNamedTypeSubstitutorType)type;
    // Equivalent only when the names are equal and the real types are equivalent under the same
    // context and resolve flag.
    return myGenericName.equals(other.myGenericName) && myRealType.isEquivalentTo(other.myRealType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    // Hashes the same two parts that equivalence compares, the name and the real type.
    return Objects.hash(myGenericName, myRealType.hashCode());
  }
}
