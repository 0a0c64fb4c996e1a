// Stand-in for the grammar checker plug-in's TextProblem: a problem a rule found in a text content.
package com.intellij.grazie.text;

import org.jetbrains.annotations.NotNull;

public abstract class TextProblem {
  private final String myRuleId;
  private final TextContent myText;

  protected TextProblem(@NotNull String ruleId, @NotNull TextContent text) {
    myRuleId = ruleId;
    myText = text;
  }

  public @NotNull TextContent getText() {
    return myText;
  }

  public boolean fitsGroup(@NotNull RuleGroup group) {
    return group.getRules().contains(myRuleId);
  }
}
