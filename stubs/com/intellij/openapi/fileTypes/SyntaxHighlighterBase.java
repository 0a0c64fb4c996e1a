// Stand-in for the host platform's SyntaxHighlighterBase: helpers to map token types to highlighting styles.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public abstract class SyntaxHighlighterBase implements SyntaxHighlighter {
  protected static final TextAttributesKey[] EMPTY = new TextAttributesKey[0];
  protected static final TextAttributesKey[] EMPTY_KEYS = EMPTY;

  public static TextAttributesKey @NotNull [] pack(@Nullable TextAttributesKey key) {
    return key == null ? EMPTY : new TextAttributesKey[]{key};
  }

  public static TextAttributesKey @NotNull [] pack(@Nullable TextAttributesKey key1, @Nullable TextAttributesKey key2) {
    if (key1 == null) return pack(key2);
    if (key2 == null) return pack(key1);
    return new TextAttributesKey[]{key1, key2};
  }

  public static TextAttributesKey @NotNull [] pack(TextAttributesKey @NotNull [] base, @Nullable TextAttributesKey key) {
    if (key == null) return base;
    TextAttributesKey[] result = java.util.Arrays.copyOf(base, base.length + 1);
    result[base.length] = key;
    return result;
  }

  public static void fillMap(@NotNull Map<IElementType, TextAttributesKey> map, @NotNull TokenSet keys, @NotNull TextAttributesKey value) {
    for (IElementType type : keys.getTypes()) map.put(type, value);
  }

  public static void fillMap(@NotNull Map<IElementType, TextAttributesKey> map, @NotNull TextAttributesKey value, IElementType @NotNull ... types) {
    for (IElementType type : types) map.put(type, value);
  }
}
