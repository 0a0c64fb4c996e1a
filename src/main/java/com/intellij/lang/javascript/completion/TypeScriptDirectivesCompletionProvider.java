/*
 * Offers TypeScript checker directive names such as ts-ignore as completions when the caret sits
 * just after an '@' in a line comment. Both the public check and addCompletions run the same
 * steps. They cut the comment text at the caret and find a leading '@' with only whitespace
 * between it and the comment opener. They then confirm that everything after '@' up to the caret
 * is letters or hyphens, and use that text as the completion prefix. TypeScript files get three
 * directives, and other files also get ts-check.
 */
package com.intellij.lang.javascript.completion;

import com.google.common.collect.ImmutableSet;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptDirectivesCompletionProvider extends CompletionProvider<CompletionParameters> {
  /**
   * Directives for TypeScript files; ts-check is left out here and added only for other dialects
   * below.
   */
  private static final List<String> TS_DIRECTIVES_FOR_TS = Arrays.asList("ts-ignore", "ts-nocheck", "ts-expect-error");

  /**
   * Guava's ImmutableSet keeps insertion order, so the three shared directives are listed first
   * and ts-check last, with any duplicate dropped.
   */
  private static final Collection<String> TS_DIRECTIVES_FOR_JS = ImmutableSet.copyOf(ContainerUtil.concat(
    TS_DIRECTIVES_FOR_TS,
    List.of("ts-check")
  ));

  /**
   * @return The index of '@' char that preceded the found directive or -1 if no directive was found
   */
  private static int findDirectiveStartIndex(@Nullable String charsBetweenCommentStartAndCaret) {
    // Needs the comment opener plus at least one more character; text not starting with //, such
    // as a block comment, yields -1.
    if (charsBetweenCommentStartAndCaret == null || charsBetweenCommentStartAndCaret.length() < 3
        || !charsBetweenCommentStartAndCaret.startsWith("//")) {
      return -1;
    }

    int firstAtSingIndex = charsBetweenCommentStartAndCaret.indexOf('@');
    if (firstAtSingIndex != -1) {
      // check only whitespaces before @ sign if it's not simply a comment without a directive
      int i = charsBetweenCommentStartAndCaret.charAt(2) == '/' ? 3 : 2;

      // Scanning starts after // or after ///, so the third slash of a triple-slash comment is not
      // taken as text; e.g. "// @ts-ig" has '@' at 3 and a space at 2, so 3 is returned, while
      // "//x @ts" hits 'x' and returns -1.
      for (; i < firstAtSingIndex; i++) {
        if (!Character.isWhitespace(charsBetweenCommentStartAndCaret.charAt(i))) {
          return -1;
        }
      }
    }
    // With no '@' the check is skipped and -1 passes through; "//@" returns 2 because the loop has
    // nothing to check.
    return firstAtSingIndex;
  }

  private static boolean isCaretInDirectiveName(@NotNull String charsBetweenCommentStartAndCaret, int startIndex) {
    for (int i = startIndex; i < charsBetweenCommentStartAndCaret.length(); i++) {
      if (!(Character.isLetter(charsBetweenCommentStartAndCaret.charAt(i))
            || charsBetweenCommentStartAndCaret.charAt(i) == '-')) {
        return false;
      }
    }
    return true;
  }

  @Nullable
  private static String getCharsBetweenCommentStartAndCaret(@NotNull PsiElement comment, int offset) {
    String text = comment.getText();
    // The offset and getTextOffset are both positions in the file, so their difference is the
    // caret position within the comment text.
    int caretIndex = offset - comment.getTextOffset();
    if (caretIndex < 0) {
      return null; // The caret is not in the comment anymore
    }
    return text.substring(0, caretIndex);
  }

  /**
   * Determines whether to suggest TS directives completion after an '@' sign in a line comment.
   */
  public static boolean shouldSuggestDirectives(@NotNull PsiElement comment, int offset) {
    String charsBetweenCommentStartAndCaret = getCharsBetweenCommentStartAndCaret(comment, offset);
    int directiveStartIndex = findDirectiveStartIndex(charsBetweenCommentStartAndCaret);
    return shouldSuggestDirectives(charsBetweenCommentStartAndCaret, directiveStartIndex);
  }

  /**
   * Null text, meaning the caret is before the comment, or a -1 index rejects; the name check
   * starts one past '@'.
   */
  private static boolean shouldSuggestDirectives(@Nullable String charsBetweenCommentStartAndCaret, int directiveStartIndex) {
    return charsBetweenCommentStartAndCaret != null
           && directiveStartIndex != -1 && isCaretInDirectiveName(charsBetweenCommentStartAndCaret, directiveStartIndex + 1);
  }

  @NotNull
  private static String resolvePrefix(@NotNull String charsBetweenCommentStartAndCaret, int directiveStartIndex) {
    // Everything after '@' up to the caret, e.g. "ts-ex" for "// @ts-ex".
    return charsBetweenCommentStartAndCaret.substring(directiveStartIndex + 1);
  }

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {
    PsiElement comment = parameters.getPosition();
    int offset = parameters.getOffset();
    String charsBetweenCommentStartAndCaret = getCharsBetweenCommentStartAndCaret(comment, offset);
    int directiveStartIndex = findDirectiveStartIndex(charsBetweenCommentStartAndCaret);
    if (shouldSuggestDirectives(charsBetweenCommentStartAndCaret, directiveStartIndex)) {
      String prefix = resolvePrefix(charsBetweenCommentStartAndCaret, directiveStartIndex);
      // The prefix matcher is replaced by one built on the text after '@', so the hyphenated name
      // typed so far is matched against each directive.
      PrefixMatcher prefixMatcher = result.getPrefixMatcher().cloneWithPrefix(prefix);
      result = result.withPrefixMatcher(prefixMatcher);
      // TypeScript comments get TS_DIRECTIVES_FOR_TS; any other dialect gets the set that also
      // holds ts-check.
      Collection<String> variants = DialectDetector.isTypeScript(comment) ? TS_DIRECTIVES_FOR_TS : TS_DIRECTIVES_FOR_JS;
      for (String variant : variants) {
        result.addElement(LookupElementBuilder.create(variant));
      }
    }
  }
}
