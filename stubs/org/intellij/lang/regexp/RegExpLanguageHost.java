// Stand-in for the RegExp plug-in's RegExpLanguageHost (org.intellij.lang.regexp): what a host language says about its regexp syntax.
package org.intellij.lang.regexp;

import com.intellij.psi.PsiElement;
import org.intellij.lang.regexp.psi.RegExpChar;
import org.intellij.lang.regexp.psi.RegExpElement;
import org.intellij.lang.regexp.psi.RegExpGroup;
import org.intellij.lang.regexp.psi.RegExpNamedGroupRef;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.EnumSet;

public interface RegExpLanguageHost {
  EnumSet<RegExpGroup.Type> EMPTY_NAMED_GROUP_TYPES = EnumSet.noneOf(RegExpGroup.Type.class);
  String[][] EMPTY_COMPLETION_ITEMS_ARRAY = new String[0][];

  /**
   * No method here returns a Lookbehind, unlike the plugin's interface, where supportsLookbehind
   * gives the host's level of lookbehind support.
   */
  enum Lookbehind {
    NOT_SUPPORTED, FINITE_REPETITION, VARIABLE_LENGTH_ALTERNATION, FIXED_LENGTH_ALTERNATION, FULL
  }

  boolean characterNeedsEscaping(char c, boolean isInClass);

  boolean supportsPerl5EmbeddedComments();

  boolean supportsPossessiveQuantifiers();

  boolean supportsPythonConditionalRefs();

  boolean supportsNamedGroupSyntax(RegExpGroup group);

  boolean supportsNamedGroupRefSyntax(RegExpNamedGroupRef ref);

  @NotNull EnumSet<RegExpGroup.Type> getSupportedNamedGroupTypes(RegExpElement context);

  default boolean isValidGroupName(String name, @NotNull RegExpGroup group) {
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '_')) {
        return false;
      }
    }
    return !name.isEmpty() && !Character.isDigit(name.charAt(0));
  }

  boolean supportsExtendedHexCharacter(RegExpChar regExpChar);

  boolean supportsPropertySyntax(@NotNull PsiElement context);

  boolean isValidPropertyName(@NotNull String name);

  boolean isValidPropertyValue(@NotNull String propertyName, @NotNull String value);

  String @NotNull [] @NotNull [] getAllPropertyValues(@NotNull String propertyName);

  String @NotNull [] @NotNull [] getAllKnownProperties();

  @Nullable String getPropertyDescription(@Nullable String name);

  String @NotNull [] @NotNull [] getKnownCharacterClasses();
}
