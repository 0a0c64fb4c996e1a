package com.intellij.lang.javascript.index;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStubElementTypes;
import org.jetbrains.annotations.NotNull;

/**
 * Helpers for the symbols that the index records.
 */
public final class JSSymbolUtil {
  private JSSymbolUtil() {
  }

  /** True when the initializer's type is known from the node alone (a literal), so it can be kept with its owner. */
  public static boolean typeMayBeInlined(@NotNull ASTNode initializer) {
    return initializer.getElementType() == JSStubElementTypes.LITERAL_EXPRESSION;
  }


  /** Whether the text is an identifier, so that it can name a property after a dot. */
  public static boolean isValidPropertyName(@NotNull String name) {
    if (name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) return false;
    for (int i = 1; i < name.length(); i++) {
      if (!Character.isJavaIdentifierPart(name.charAt(i))) return false;
    }
    return true;
  }
}
