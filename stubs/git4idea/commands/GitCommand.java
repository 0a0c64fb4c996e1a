// Stand-in for the git plug-in's GitCommand: a git sub-command by name.
package git4idea.commands;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Only eight sub-commands are defined here, and the plug-in's class offers many more.
 */
public final class GitCommand {
  public static final GitCommand LOG = new GitCommand("log");
  public static final GitCommand LS_TREE = new GitCommand("ls-tree");
  public static final GitCommand STATUS = new GitCommand("status");
  public static final GitCommand SHOW = new GitCommand("show");
  public static final GitCommand DIFF_TREE = new GitCommand("diff-tree");
  public static final GitCommand CONFIG = new GitCommand("config");
  public static final GitCommand SYMBOLIC_REF = new GitCommand("symbolic-ref");
  public static final GitCommand REV_PARSE = new GitCommand("rev-parse");

  private final String myName;

  private GitCommand(@NonNls @NotNull String name) {
    myName = name;
  }

  public @NotNull String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
