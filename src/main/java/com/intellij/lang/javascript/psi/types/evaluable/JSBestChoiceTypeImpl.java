/*
 * Holds an ordered list of candidate types and resolves to the first one whose substitution is
 * known. The candidates are fixed at construction as an unmodifiable copy. Serialization,
 * equivalence, hashing, visiting and hierarchy copies all work on that list in its order. The type
 * text shows the list as #best(...).
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSUnknownType;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * A choice among types for the same thing in order of preference (a declared type before an inferred one): the first
 * candidate that substitutes to a known type (no any, no unknown); any where none does.
 */
public final class JSBestChoiceTypeImpl extends JSTypeBaseImpl implements JSCodeBasedType, JSEvaluableType {
  /**
   * An unmodifiable copy in preference order. Equivalence compares candidates position by
   * position, so the order matters.
   */
  private final @NotNull List<JSType> myCandidates;

  public JSBestChoiceTypeImpl(@NotNull List<? extends JSType> candidates, @NotNull JSTypeSource source) {
    super(source);
    myCandidates = List.copyOf(candidates);
  }

  /** Read back by the type serializer: the candidates. */
  public JSBestChoiceTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myCandidates = List.copyOf(JSTypeSerializer.TYPES_SERIALIZER.read(source, inputStream));
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    // Written with the same list serializer that the reading constructor uses, so the candidates
    // come back in their order.
    JSTypeSerializer.TYPES_SERIALIZER.write(new ArrayList<>(myCandidates), outputStream);
  }

  public @NotNull List<JSType> getCandidates() {
    return myCandidates;
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // Candidates are tried in order, and each is substituted only until one succeeds. Null, any
    // and unknown results are passed over. For example, candidates (any, string) give string, and
    // (unknown, any) give any with this type's source.
    for (JSType candidate : myCandidates) {
      JSType type = candidate.substitute(context);
      if (type != null && !JSTypeUtils.isAnyType(type) && !(type instanceof JSUnknownType)) return type;
    }
    return JSAnyType.get(getSource());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("#best(");
    for (int i = 0; i < myCandidates.size(); i++) {
      if (i > 0) builder.append(", ");
      myCandidates.get(i).buildTypeText(format, builder);
    }
    builder.append(")");
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    for (JSType candidate : myCandidates) {
      candidate.accept(visitor);
    }
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    // A new source alone forces a copy. Otherwise a copy is made only if some candidate's
    // transform returned a different object, so an unchanged hierarchy returns this.
    boolean changed = newSource != getSource();
    List<JSType> candidates = new ArrayList<>(myCandidates.size());
    for (JSType candidate : myCandidates) {
      JSType transformed = candidate.transformTypeHierarchy(childTransform);
      changed |= transformed != candidate;
      candidates.add(transformed);
    }
    return changed ? new JSBestChoiceTypeImpl(candidates, newSource) : this;
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSBestChoiceTypeImpl(myCandidates, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    List<JSType> other = ((JSBestChoiceTypeImpl)type).myCandidates;
    // Equivalence needs the same number of candidates and each pair at the same position to be
    // equivalent. The same types in another order are not equivalent.
    if (myCandidates.size() != other.size()) return false;
    for (int i = 0; i < myCandidates.size(); i++) {
      if (!myCandidates.get(i).isEquivalentTo(other.get(i), context, allowResolve)) return false;
    }
    return true;
  }

  @Override
  protected int hashCodeImpl() {
    // Depends on each candidate's hashCode and on their order, in step with the order-sensitive
    // equivalence above.
    return myCandidates.hashCode();
  }
}
