package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.Collection;

/**
 * A type given by a name, seen in a type context: the instance (`Foo`), the constructor itself (`typeof Foo`) or the prototype.
 */
public abstract class JSNamedType extends JSTypeBaseImpl {
  private final @NotNull JSTypeContext myTypeContext;

  protected JSNamedType(@NotNull JSTypeSource source, @NotNull JSTypeContext typeContext) {
    super(source);
    myTypeContext = typeContext;
  }

  /**
   * Read back by the type serializer; reads what {@link #serialize} writes.
   */
  protected JSNamedType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myTypeContext = JSTypeSerializer.readTypeContext(inputStream);
  }

  public static @NotNull JSType createType(@NotNull String name, @NotNull JSTypeSource source, @NotNull JSContext context) {
    return JSNamedTypeFactory.createType(name, source, context);
  }

  public static @NotNull JSType createType(@NotNull String name, @NotNull JSTypeSource source, @NotNull JSTypeContext typeContext) {
    return JSNamedTypeFactory.createType(name, source, typeContext);
  }

  /**
   * Whether the type is a named type whose text is the name.
   */
  public static boolean isNamedTypeWithName(@Nullable JSType type, @NotNull String name) {
    return type instanceof JSNamedType && name.equals(type.getTypeText());
  }

  /**
   * Whether the type is a named type whose text is one of the names.
   */
  public static boolean isNamedTypeWithNames(@Nullable JSType type, @NotNull Collection<String> names) {
    return type instanceof JSNamedType && names.contains(type.getTypeText());
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeTypeContext(myTypeContext, outputStream);
  }

  public final @NotNull JSTypeContext getTypeContext() {
    return myTypeContext;
  }

  public final @NotNull JSContext getJSContext() {
    return myTypeContext.toJSContext();
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return myTypeContext == ((JSNamedType)type).myTypeContext;
  }

  @Override
  protected int hashCodeImpl() {
    return myTypeContext.ordinal();
  }
}
