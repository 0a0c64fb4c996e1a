// Stand-in for the host platform's CommandLineUtil: quoting of command-line arguments.
package com.intellij.execution;

import org.jetbrains.annotations.NotNull;

import java.util.regex.Pattern;

public final class CommandLineUtil {
  private static final Pattern POSIX_SAFE = Pattern.compile("[A-Za-z0-9_@%+=:,./-]+");

  private CommandLineUtil() {
  }

  /**
   * The argument as one word for a POSIX shell: unchanged when it holds only safe characters, else in single quotes.
   */
  public static @NotNull String posixQuote(@NotNull String argument) {
    if (POSIX_SAFE.matcher(argument).matches()) return argument;
    return "'" + argument.replace("'", "'\"'\"'") + "'";
  }
}
