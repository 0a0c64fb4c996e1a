package com.intellij.lang.javascript.refactoring;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

/**
 * Which names may stand as JavaScript identifiers.
 */
public final class JSNamesValidation {
  private static final Set<String> RESERVED_WORDS = Set.of(
    "break", "case", "catch", "class", "const", "continue", "debugger", "default", "delete", "do", "else", "enum", "export", "extends",
    "false", "finally", "for", "function", "if", "import", "in", "instanceof", "new", "null", "return", "super", "switch", "this",
    "throw", "true", "try", "typeof", "var", "void", "while", "with");

  private JSNamesValidation() {
  }

  /** Whether the name is an identifier: a letter, {@code $} or {@code _}, then also digits, and no reserved word. */
  public static boolean isIdentifierName(@NotNull String name) {
    if (name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) return false;
    for (int i = 1; i < name.length(); i++) {
      if (!Character.isJavaIdentifierPart(name.charAt(i))) return false;
    }
    return !RESERVED_WORDS.contains(name);
  }

  /** Whether the name may stand as an identifier at the place; a null name may not. */
  public static boolean isIdentifier(@Nullable String name, @Nullable PsiElement place) {
    return name != null && isIdentifierName(name);
  }
}
