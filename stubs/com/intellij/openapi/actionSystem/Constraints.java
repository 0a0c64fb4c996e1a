// Stand-in for the host platform's Constraints: where an action is put in a group (first, last, before or after another).
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public class Constraints {
  public static final Constraints FIRST = new Constraints(Anchor.FIRST, null);
  public static final Constraints LAST = new Constraints(Anchor.LAST, null);

  public final Anchor myAnchor;
  public final String myRelativeToActionId;

  public Constraints(@NotNull Anchor anchor, String relativeToActionId) {
    myAnchor = anchor;
    myRelativeToActionId = relativeToActionId;
  }
}
