package com.intellij.lang.javascript.frameworks.jsx.references;

import org.jetbrains.annotations.Nullable;

/**
 * How JSX tag names resolve: a component's name against the code, any other name as an HTML tag.
 */
public final class JSXResolveUtil {
  private JSXResolveUtil() {
  }

  /**
   * Whether a tag name names a component rather than an HTML tag: a member name ({@code Foo.Bar}) always does; a namespaced
   * name ({@code svg:rect}) and one starting with a lowercase letter ({@code div}) don't.
   */
  public static boolean isComponentName(@Nullable String name) {
    if (name == null || name.isEmpty()) return false;
    if (name.indexOf('.') >= 0) return true;
    if (name.indexOf(':') >= 0) return false;
    char first = name.charAt(0);
    return first < 'a' || first > 'z';
  }
}
