// Stand-in for the PHP plug-in's PhpLangUtil: helpers over PHP names, namespaces written with backslashes.
package com.jetbrains.php.lang;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PhpLangUtil {
  public static final String GLOBAL_NAMESPACE_FQN = "\\";

  private PhpLangUtil() {
  }

  public static boolean isGlobalNamespaceFQN(@Nullable String fqn) {
    return GLOBAL_NAMESPACE_FQN.equals(fqn);
  }

  /** The name without the leading and trailing backslashes: "\App\Models\" gives "App\Models". */
  public static @NotNull String toName(@NotNull String fqn) {
    int start = 0;
    int end = fqn.length();
    while (start < end && fqn.charAt(start) == '\\') start++;
    while (end > start && fqn.charAt(end - 1) == '\\') end--;
    return fqn.substring(start, end);
  }
}
