// Stand-in for the host platform's WriteCommandAction: runs a change as an undoable command under the write lock.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WriteCommandAction {
  private WriteCommandAction() {
  }

  public static @NotNull Builder writeCommandAction(@Nullable Project project) {
    return new Builder(project);
  }

  /** A command over the files (whose documents it changes); this stand-in runs it as the one-argument form. */
  public static @NotNull Builder writeCommandAction(@Nullable Project project, PsiFile @NotNull ... files) {
    return new Builder(project);
  }

  /** A write command to run: its result is what the computation returns. */
  public static final class Builder {
    private final @Nullable Project myProject;
    private @Nullable String myCommandName;

    /** The name the command is undone under. */
    public @NotNull Builder withName(@Nullable String commandName) {
      myCommandName = commandName;
      return this;
    }

    /** The group the command is undone with; this stand-in keeps no undo. */
    public @NotNull Builder withGroupId(@Nullable String groupId) {
      return this;
    }

    /** The command is undone from any editor; this stand-in keeps no undo. */
    public @NotNull Builder withGlobalUndo() {
      return this;
    }

    public <E extends Throwable> void run(@NotNull com.intellij.util.ThrowableRunnable<E> runnable) throws E {
      compute(() -> {
        runnable.run();
        return null;
      });
    }

    private Builder(@Nullable Project project) {
      myProject = project;
    }

    public <R, E extends Throwable> R compute(@NotNull com.intellij.openapi.util.ThrowableComputable<R, E> computable) throws E {
      Object[] result = new Object[1];
      Throwable[] error = new Throwable[1];
      runWriteCommandAction(myProject, myCommandName, null, () -> {
        try {
          result[0] = computable.compute();
        }
        catch (Throwable e) {
          error[0] = e;
        }
      });
      if (error[0] != null) {
        @SuppressWarnings("unchecked") E e = (E)error[0];
        throw e;
      }
      @SuppressWarnings("unchecked") R r = (R)result[0];
      return r;
    }
  }

  public static void runWriteCommandAction(@Nullable Project project, @Nullable String commandName, @Nullable String groupId,
                                           @NotNull Runnable runnable, PsiFile @NotNull ... files) {
    CommandProcessor.getInstance().executeCommand(project, () -> ApplicationManager.getApplication().runWriteAction(runnable),
                                                  commandName, groupId);
  }
}
