package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.Function;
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
public final class TypeScriptStringMappingTypeImpl extends JSTypeBaseImpl {
  private final @NotNull String myMappingName;
  private final @NotNull JSType myType;

  public TypeScriptStringMappingTypeImpl(@NotNull String mappingName, @NotNull JSType type, @NotNull JSTypeSource source) {
    super(source);
    myMappingName = mappingName;
    myType = type;
  }

  /**
   * Read back by the type serializer: the mapping name and the mapped type.
   */
  public TypeScriptStringMappingTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myMappingName = JSTypeSerializer.readString(inputStream);
    myType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeString(myMappingName, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);
  }

  public @NotNull String getMappingName() {
    return myMappingName;
  }

  private @NotNull String map(@NotNull String value) {
    switch (myMappingName) {
      case "Uppercase":
        return value.toUpperCase(Locale.ROOT);
      case "Lowercase":
        return value.toLowerCase(Locale.ROOT);
      case "Capitalize":
        return value.isEmpty() ? value : value.substring(0, 1).toUpperCase(Locale.ROOT) + value.substring(1);
      case "Uncapitalize":
        return value.isEmpty() ? value : value.substring(0, 1).toLowerCase(Locale.ROOT) + value.substring(1);
      default:
        return value;
    }
  }

  private @NotNull JSType apply(@NotNull JSType type) {
    if (type instanceof JSStringLiteralTypeImpl) {
      JSStringLiteralTypeImpl literal = (JSStringLiteralTypeImpl)type;
      return new JSStringLiteralTypeImpl(map(literal.getLiteral()), literal.allowWidening(), getSource());
    }
    if (type instanceof JSUnionType) {
      List<JSType> mapped = new ArrayList<>();
      for (JSType member : ((JSUnionType)type).getTypes()) {
        mapped.add(apply(member));
      }
      return JSCompositeTypeFactory.createUnionType(getSource(), mapped);
    }
    return type == myType ? this : new TypeScriptStringMappingTypeImpl(myMappingName, type, getSource());
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType substituted = myType.substitute(context);
    return substituted == null ? null : apply(substituted);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append(myMappingName).append("<");
    myType.buildTypeText(format, builder);
    builder.append(">");
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType type = myType.transformTypeHierarchy(childTransform);
    return type == myType && newSource == getSource() ? this : new TypeScriptStringMappingTypeImpl(myMappingName, type, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptStringMappingTypeImpl(myMappingName, myType, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    TypeScriptStringMappingTypeImpl other = (TypeScriptStringMappingTypeImpl)type;
    return myMappingName.equals(other.myMappingName) && myType.isEquivalentTo(other.myType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return myMappingName.hashCode() * 31 + myType.hashCode();
  }
}
