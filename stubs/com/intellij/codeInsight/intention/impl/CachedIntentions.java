// Stand-in for the host platform's CachedIntentions: the intentions computed for one caret place.
package com.intellij.codeInsight.intention.impl;

public class CachedIntentions {
  private final java.util.Set<IntentionActionWithTextCaching> myErrorFixes = new java.util.LinkedHashSet<>();
  private final java.util.Set<IntentionActionWithTextCaching> myInspectionFixes = new java.util.LinkedHashSet<>();

  public @org.jetbrains.annotations.NotNull java.util.Set<IntentionActionWithTextCaching> getErrorFixes() {
    return myErrorFixes;
  }

  public @org.jetbrains.annotations.NotNull java.util.Set<IntentionActionWithTextCaching> getInspectionFixes() {
    return myInspectionFixes;
  }

  /** The group of the intention: a fix of an error, of an inspection's problem, or another intention. */
  public @org.jetbrains.annotations.NotNull IntentionGroup getGroup(@org.jetbrains.annotations.NotNull IntentionActionWithTextCaching action) {
    if (myErrorFixes.contains(action)) return IntentionGroup.ERROR;
    if (myInspectionFixes.contains(action)) return IntentionGroup.INSPECTION;
    return IntentionGroup.OTHER;
  }
}
