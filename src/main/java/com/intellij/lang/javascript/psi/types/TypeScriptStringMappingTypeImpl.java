/*
 * Holds an operand type and a mapping name; applyToOperand maps a string literal's text with map,
 * maps each member of a union on its own, and passes any other operand to keepWithOperand. The
 * name is serialized after the base class's operand data and read back in that same order. Copies,
 * equivalence and hashing all carry the name along with the operand.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A TypeScript string mapping type ({@code Uppercase<T>}, {@code Lowercase<T>}, {@code Capitalize<T>}, {@code Uncapitalize<T>}):
 * once T is known, its string literals (also inside a union) are mapped; other types keep the mapping.
 */
public final class TypeScriptStringMappingTypeImpl extends JSOperandTypeBase {
  /**
   * Chooses the case change in map; a name that matches none of the four cases leaves the text as
   * it is.
   */
  private final @NotNull String myMappingName;

  public TypeScriptStringMappingTypeImpl(@NotNull String mappingName, @NotNull JSType type, @NotNull JSTypeSource source) {
    super(type, source);
    myMappingName = mappingName;
  }

  /**
   * Read back by the type serializer: the mapped type and the mapping name.
   */
  public TypeScriptStringMappingTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    // The base class reads first and the name second, mirroring serialize; swapping them would
    // misread the stream.
    super(source, inputStream);
    myMappingName = JSTypeSerializer.readString(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeString(myMappingName, outputStream);
  }

  public @NotNull String getMappingName() {
    return myMappingName;
  }

  /**
   * Locale.ROOT keeps the result the same whatever the default locale is, for example "hello"
   * gives "HELLO" for Uppercase and "Hello" for Capitalize.
   */
  private @NotNull String map(@NotNull String value) {
    switch (myMappingName) {
      case "Uppercase":
        return value.toUpperCase(Locale.ROOT);
      case "Lowercase":
        return value.toLowerCase(Locale.ROOT);
      case "Capitalize":
        // An empty text is returned early because substring(0, 1) would throw on it; only the
        // first UTF-16 char is changed.
        return value.isEmpty() ? value : value.substring(0, 1).toUpperCase(Locale.ROOT) + value.substring(1);
      case "Uncapitalize":
        return value.isEmpty() ? value : value.substring(0, 1).toLowerCase(Locale.ROOT) + value.substring(1);
      default:
        return value;
    }
  }

  @Override
  protected @NotNull JSType applyToOperand(@NotNull JSType type) {
    if (type instanceof JSStringLiteralTypeImpl) {
      JSStringLiteralTypeImpl literal = (JSStringLiteralTypeImpl)type;
      // The new literal keeps the old literal's allowWidening flag but takes this type's source.
      return new JSStringLiteralTypeImpl(map(literal.getLiteral()), literal.allowWidening(), getSource());
    }
    // Each member is mapped on its own, so Uppercase of "a" | "b" becomes "A" | "B", and a
    // non-literal member gets keepWithOperand.
    if (type instanceof JSUnionType) {
      List<JSType> mapped = new ArrayList<>();
      for (JSType member : ((JSUnionType)type).getTypes()) {
        mapped.add(applyToOperand(member));
      }
      return JSCompositeTypeFactory.createUnionType(getSource(), mapped);
    }
    return keepWithOperand(type);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Prints as, for example, Uppercase<T>.
    builder.append(myMappingName).append("<");
    myType.buildTypeText(format, builder);
    builder.append(">");
  }

  @Override
  protected @NotNull JSType copyWithOperand(@NotNull JSType type, @NotNull JSTypeSource source) {
    return new TypeScriptStringMappingTypeImpl(myMappingName, type, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // Two mappings with equal operands but different names, such as Uppercase<T> and Lowercase<T>,
    // are not equivalent.
    return myMappingName.equals(((TypeScriptStringMappingTypeImpl)type).myMappingName) &&
           super.isEquivalentToWithSameClass(type, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    // The name is part of the hash, matching the name check in isEquivalentToWithSameClass.
    return myMappingName.hashCode() * 31 + super.hashCodeImpl();
  }
}
