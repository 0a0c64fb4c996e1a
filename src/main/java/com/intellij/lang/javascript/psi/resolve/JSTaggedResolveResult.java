package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.ResolveResult;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A result of a resolve walk with what is known of how it was found: a partial result matches only a part of what the
 * reference names.
 */
public final class JSTaggedResolveResult {
  private final @NotNull ResolveResult myResult;
  private final @NotNull Set<ResolveResultTag> myTags;

  public JSTaggedResolveResult(@NotNull ResolveResult result, ResolveResultTag @NotNull ... tags) {
    myResult = result;
    myTags = tags.length == 0 ? EnumSet.noneOf(ResolveResultTag.class) : EnumSet.of(tags[0], tags);
  }

  public @NotNull ResolveResult getResult() {
    return myResult;
  }

  public boolean hasTag(@NotNull ResolveResultTag tag) {
    return myTags.contains(tag);
  }

  public enum ResolveResultTag {
    PARTIAL
  }
}
