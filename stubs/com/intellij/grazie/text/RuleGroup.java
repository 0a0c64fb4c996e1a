// Stand-in for the grammar checker plug-in's RuleGroup: a named set of rule ids that filters can switch off together.
package com.intellij.grazie.text;

import org.jetbrains.annotations.NotNull;

import java.util.Set;

public class RuleGroup {
  public static final String SENTENCE_START_CASE = "SENTENCE_START_CASE";
  public static final String SENTENCE_END_PUNCTUATION = "SENTENCE_END_PUNCTUATION";

  /** Rules about capital letters at a sentence's start. */
  public static final RuleGroup CASING = new RuleGroup(SENTENCE_START_CASE);
  /** Rules that string literals, rarely whole sentences, break: casing and the punctuation at a sentence's end. */
  public static final RuleGroup LITERALS = new RuleGroup(SENTENCE_START_CASE, SENTENCE_END_PUNCTUATION);

  private final Set<String> myRules;

  public RuleGroup(@NotNull String... rules) {
    myRules = Set.of(rules);
  }

  public @NotNull Set<String> getRules() {
    return myRules;
  }
}
