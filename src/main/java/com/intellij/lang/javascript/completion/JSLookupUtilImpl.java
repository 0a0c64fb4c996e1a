/*
 * Static helpers for JavaScript lookup items: a prioritized builder, a partial-match mark stored
 * as user data on an item, and a 16-pixel empty icon. withPartial writes the mark and isPartial
 * reads it through the same private key, so nothing else can set it.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.Key;
import com.intellij.util.ui.EmptyIcon;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public final class JSLookupUtilImpl {
  /** Marks an item that matches only part of what was typed (shown greyed). */
  private static final Key<Boolean> PARTIAL = Key.create("js.lookup.partial");

  public static final class IconHolder {
    /**
     * One parameter icon shared by all callers.
     */
    public static final Icon ourParamParamIcon = AllIcons.Nodes.Parameter;
  }

  private JSLookupUtilImpl() {
  }

  public static @Nullable LookupElement createPrioritizedLookupItem(@NotNull Object element,
                                                                    @NotNull String name,
                                                                    @NotNull JSLookupPriority priority) {
    // An empty name yields null instead of an item, so callers must check for null.
    if (name.isEmpty()) return null;
    return JSCompletionUtil.withJSLookupPriority(LookupElementBuilder.create(element, name), priority);
  }

  /** The item with its partial-match mark set or cleared. */
  public static @NotNull LookupElement withPartial(@NotNull LookupElement element, boolean partial) {
    // Clearing removes the key rather than storing FALSE; isPartial treats both cases alike.
    element.putUserData(PARTIAL, partial ? Boolean.TRUE : null);
    return element;
  }

  public static boolean isPartial(@NotNull LookupElement element) {
    // This is false both when the mark is absent and when it is FALSE.
    return Boolean.TRUE.equals(element.getUserData(PARTIAL));
  }

  public static @NotNull Icon getEmptyIcon() {
    return EmptyIcon.ICON_16;
  }
}
