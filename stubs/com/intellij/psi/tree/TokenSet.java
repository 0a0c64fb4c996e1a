// Stand-in for the host platform's TokenSet: a set of element types (a bit set over their indexes).
package com.intellij.psi.tree;

import com.intellij.psi.TokenType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public final class TokenSet {
  public static final TokenSet EMPTY = new TokenSet(new BitSet());
  public static final TokenSet ANY = new TokenSet(null);
  public static final TokenSet WHITE_SPACE = create(TokenType.WHITE_SPACE);

  private final @Nullable BitSet myBits;

  private TokenSet(@Nullable BitSet bits) {
    myBits = bits;
  }

  public static @NotNull TokenSet create(IElementType @NotNull ... types) {
    BitSet bits = new BitSet();
    for (IElementType type : types) {
      if (type != null) bits.set(type.getIndex());
    }
    return new TokenSet(bits);
  }

  public static @NotNull TokenSet forAllMatching(@NotNull IElementType.Predicate predicate) {
    return create(IElementType.enumerate(predicate));
  }

  public static @NotNull TokenSet orSet(TokenSet @NotNull ... sets) {
    BitSet bits = new BitSet();
    for (TokenSet set : sets) {
      if (set.myBits == null) return ANY;
      bits.or(set.myBits);
    }
    return new TokenSet(bits);
  }

  public static @NotNull TokenSet andSet(@NotNull TokenSet a, @NotNull TokenSet b) {
    if (a.myBits == null) return b;
    if (b.myBits == null) return a;
    BitSet bits = (BitSet)a.myBits.clone();
    bits.and(b.myBits);
    return new TokenSet(bits);
  }

  public static @NotNull TokenSet andNot(@NotNull TokenSet a, @NotNull TokenSet b) {
    if (b.myBits == null) return EMPTY;
    BitSet bits = a.myBits == null ? allBits() : (BitSet)a.myBits.clone();
    bits.andNot(b.myBits);
    return new TokenSet(bits);
  }

  private static BitSet allBits() {
    BitSet bits = new BitSet();
    bits.set(0, IElementType.count());
    return bits;
  }

  public boolean contains(@Nullable IElementType t) {
    if (t == null) return false;
    return myBits == null || myBits.get(t.getIndex());
  }

  public boolean isEmpty() {
    return myBits != null && myBits.isEmpty();
  }

  public IElementType @NotNull [] getTypes() {
    BitSet bits = myBits == null ? allBits() : myBits;
    List<IElementType> result = new ArrayList<>();
    for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1)) {
      IElementType type = IElementType.find((short)i);
      if (type != null) result.add(type);
    }
    return result.toArray(IElementType.EMPTY_ARRAY);
  }

  @Override
  public String toString() {
    return java.util.Arrays.toString(getTypes());
  }
}
