/*
 * Keeps the template as two parallel lists, with one more text than types. Serialization, type
 * text and equivalence all walk them with index i for a type and i + 1 for the text after it.
 * substituteImpl substitutes each type and then tries to spell every combination through
 * literalTexts. If every type is a literal it returns string literal types; otherwise it returns a
 * template holding the substituted types, or this when nothing changed. copyTypeHierarchy rebuilds
 * the template only when a child or the source differs.
 */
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
import java.util.Collections;
import java.util.List;

/**
 * A TypeScript template literal type, {@code `a${T}b`}: once every type between the texts is a literal (or a union of
 * literals), it is the union of the string literals they spell; otherwise it stays a template.
 */
public final class TypeScriptTemplateLiteralJSTypeImpl extends JSTypeBaseImpl implements JSTemplateLiteralType {
  /**
   * Invariant: myTexts.size() == myTypes.size() + 1; the loops read myTexts.get(i + 1) and
   * myTexts.get(0) without checks.
   */
  private final @NotNull List<String> myTexts;
  private final @NotNull List<JSType> myTypes;

  /**
   * @param texts one more than {@code types}: before the first type, between each two, after the last
   */
  public TypeScriptTemplateLiteralJSTypeImpl(@NotNull List<String> texts, @NotNull List<JSType> types, @NotNull JSTypeSource source) {
    super(source);
    myTexts = texts;
    myTypes = types;
  }

  /**
   * Read back by the type serializer: the number of types, the first text, then each type followed by the text after it.
   */
  public TypeScriptTemplateLiteralJSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // With count 2 the stream holds text, type, text, type, text, which fills three texts and two
    // types.
    int count = JSTypeSerializer.readInt(inputStream);
    List<String> texts = new ArrayList<>(count + 1);
    List<JSType> types = new ArrayList<>(count);
    texts.add(JSTypeSerializer.readString(inputStream));
    for (int i = 0; i < count; i++) {
      types.add(JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream));
      texts.add(JSTypeSerializer.readString(inputStream));
    }
    myTexts = texts;
    myTypes = types;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    // Writes in exactly the order the stream constructor reads.
    JSTypeSerializer.writeInt(myTypes.size(), outputStream);
    JSTypeSerializer.writeString(myTexts.get(0), outputStream);
    for (int i = 0; i < myTypes.size(); i++) {
      JSTypeSerializer.TYPE_SERIALIZER.write(myTypes.get(i), outputStream);
      JSTypeSerializer.writeString(myTexts.get(i + 1), outputStream);
    }
  }

  @Override
  public @NotNull List<JSType> getTypes() {
    return Collections.unmodifiableList(myTypes);
  }

  @Override
  public @NotNull List<String> getTexts() {
    return Collections.unmodifiableList(myTexts);
  }

  /**
   * The texts a literal type (or a union of them) spells, or null where the type is no literal.
   */
  private static @Nullable List<String> literalTexts(@NotNull JSType type) {
    if (type instanceof JSStringLiteralTypeImpl) {
      return Collections.singletonList(((JSStringLiteralTypeImpl)type).getLiteral());
    }
    // Number and boolean literals use their literal text; a bigint uses String.valueOf of its
    // literal.
    if (type instanceof JSNumberLiteralTypeImpl || type instanceof JSBooleanLiteralTypeImpl) {
      return Collections.singletonList(((JSLiteralType<?>)type).getLiteralText());
    }
    if (type instanceof JSBigIntLiteralTypeImpl) {
      return Collections.singletonList(String.valueOf(((JSBigIntLiteralTypeImpl)type).getLiteral()));
    }
    if (type instanceof JSUnionType) {
      List<String> texts = new ArrayList<>();
      for (JSType member : ((JSUnionType)type).getTypes()) {
        List<String> memberTexts = literalTexts(member);
        // One non-literal member makes the whole union unspellable.
        if (memberTexts == null) return null;
        texts.addAll(memberTexts);
      }
      return texts;
    }
    return null;
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    List<JSType> types = new ArrayList<>(myTypes.size());
    boolean changed = false;
    for (JSType type : myTypes) {
      JSType substituted = type.substitute(context);
      // If any type cannot be substituted, the whole template cannot be either.
      if (substituted == null) return null;
      // The reference comparison records whether anything changed, so an unchanged template can
      // return this.
      changed |= substituted != type;
      types.add(substituted);
    }
    // spelled holds every prefix built so far and grows as a cross product. For texts ["a", "-",
    // ""] and types "x" | "y" and 1 | 2, it goes from ["a"] to ["ax-", "ay-"] to ["ax-1", "ax-2",
    // "ay-1", "ay-2"].
    List<String> spelled = Collections.singletonList(myTexts.get(0));
    for (int i = 0; i < types.size() && spelled != null; i++) {
      List<String> parts = literalTexts(types.get(i));
      if (parts == null) {
        spelled = null;
        break;
      }
      // Sized to prefixes times parts, which is the exact count of the next step.
      List<String> next = new ArrayList<>(spelled.size() * parts.size());
      for (String prefix : spelled) {
        for (String part : parts) {
          next.add(prefix + part + myTexts.get(i + 1));
        }
      }
      spelled = next;
    }
    if (spelled != null) {
      List<JSType> literals = new ArrayList<>(spelled.size());
      for (String text : spelled) {
        // The spelled literals are created with allowWidening set to true.
        literals.add(new JSStringLiteralTypeImpl(text, true, getSource()));
      }
      // A single text is returned as a lone literal rather than a union. This includes a template
      // with no types, which spells just its first text.
      return literals.size() == 1 ? literals.get(0) : JSCompositeTypeFactory.createUnionType(getSource(), literals);
    }
    // Reached only when some type is not a literal.
    return changed ? new TypeScriptTemplateLiteralJSTypeImpl(myTexts, types, getSource()) : this;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Prints as `a${T}b`, re-inserting each type's text between the texts.
    builder.append("`").append(myTexts.get(0));
    for (int i = 0; i < myTypes.size(); i++) {
      builder.append("${");
      myTypes.get(i).buildTypeText(format, builder);
      builder.append("}").append(myTexts.get(i + 1));
    }
    builder.append("`");
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    for (JSType type : myTypes) {
      type.accept(visitor);
    }
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    List<JSType> types = new ArrayList<>(myTypes.size());
    // A new source counts as a change even when every child is returned unchanged.
    boolean changed = newSource != getSource();
    for (JSType type : myTypes) {
      JSType transformed = type.transformTypeHierarchy(childTransform);
      changed |= transformed != type;
      types.add(transformed);
    }
    return changed ? new TypeScriptTemplateLiteralJSTypeImpl(myTexts, types, newSource) : this;
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptTemplateLiteralJSTypeImpl(myTexts, myTypes, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    TypeScriptTemplateLiteralJSTypeImpl other = (TypeScriptTemplateLiteralJSTypeImpl)type;
    // Texts must match exactly; types are compared in pairs by equivalence, not by equals.
    if (!myTexts.equals(other.myTexts) || myTypes.size() != other.myTypes.size()) return false;
    for (int i = 0; i < myTypes.size(); i++) {
      if (!myTypes.get(i).isEquivalentTo(other.myTypes.get(i), context, allowResolve)) return false;
    }
    return true;
  }

  @Override
  protected int hashCodeImpl() {
    return myTexts.hashCode() * 31 + myTypes.hashCode();
  }
}
