// Stand-in for the host platform's SpacingBuilder: rules giving the spacing around or before a token inside a parent element.
package com.intellij.formatting;

import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules are only collected in this stub, which has no getSpacing; the platform's builder uses that
 * method to give a pair of blocks the spacing of the first rule that matches them.
 */
public class SpacingBuilder {
  private final CommonCodeStyleSettings mySettings;
  private final List<Rule> myRules = new ArrayList<>();

  public SpacingBuilder(@NotNull CommonCodeStyleSettings settings) {
    mySettings = settings;
  }

  public RuleBuilder aroundInside(@NotNull IElementType token, @NotNull IElementType parent) {
    return new RuleBuilder(token, parent, true, true);
  }

  public RuleBuilder beforeInside(@NotNull IElementType token, @NotNull IElementType parent) {
    return new RuleBuilder(token, parent, true, false);
  }

  private record Rule(IElementType token, IElementType parent, boolean before, boolean after, Spacing spacing) {
  }

  public final class RuleBuilder {
    private final IElementType myToken;
    private final IElementType myParent;
    private final boolean myBefore;
    private final boolean myAfter;

    private RuleBuilder(IElementType token, IElementType parent, boolean before, boolean after) {
      myToken = token;
      myParent = parent;
      myBefore = before;
      myAfter = after;
    }

    public SpacingBuilder spaceIf(boolean space) {
      int spaces = space ? 1 : 0;
      myRules.add(new Rule(myToken, myParent, myBefore, myAfter, Spacing.createSpacing(spaces, spaces, 0, true, 0)));
      return SpacingBuilder.this;
    }
  }
}
