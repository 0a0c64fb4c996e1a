// Stand-in for the host platform's Task: a unit of work run under a progress indicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Task {
  protected final @Nullable Project myProject;
  protected @NotNull String myTitle;
  private final boolean myCanBeCancelled;

  protected Task(@Nullable Project project, @NotNull String title, boolean canBeCancelled) {
    myProject = project;
    myTitle = title;
    myCanBeCancelled = canBeCancelled;
  }

  public abstract void run(@NotNull ProgressIndicator indicator);

  public Project getProject() {
    return myProject;
  }

  public @NotNull String getTitle() {
    return myTitle;
  }

  public boolean isCancellable() {
    return myCanBeCancelled;
  }

  /** Called after run returned normally. */
  public void onSuccess() {
  }

  /** Called instead of onSuccess when the indicator was cancelled. */
  public void onCancel() {
  }

  /** Called when run threw. */
  public void onThrowable(@NotNull Throwable error) {
  }

  /** Called last, whatever the outcome. */
  public void onFinished() {
  }

  public @NotNull Task setCancelText(@NotNull String cancelText) {
    return this;
  }

  /** Runs the task (see ProgressManager.run). */
  public void queue() {
    ProgressManager.getInstance().run(this);
  }

  /**
   * A task that runs in the background.
   */
  public abstract static class Backgroundable extends Task {
    public static final PerformInBackgroundOption ALWAYS_BACKGROUND = PerformInBackgroundOption.ALWAYS_BACKGROUND;

    public Backgroundable(@Nullable Project project, @NotNull String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }

    public Backgroundable(@Nullable Project project, @NotNull String title, boolean canBeCancelled,
                          @Nullable PerformInBackgroundOption backgroundOption) {
      this(project, title, canBeCancelled);
    }

    public Backgroundable(@Nullable Project project, @NotNull String title) {
      this(project, title, true);
    }
  }

  /**
   * A task that runs while a modal progress dialog is shown.
   */
  public abstract static class Modal extends Task {
    public Modal(@Nullable Project project, @NotNull String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }
  }

  /**
   * A modal task that computes a result.
   */
  public abstract static class WithResult<T, E extends Exception> extends Task {
    private T myResult;
    private Throwable myError;

    protected WithResult(@Nullable Project project, @NotNull String title, boolean canBeCancelled) {
      super(project, title, canBeCancelled);
    }

    protected abstract T compute(@NotNull ProgressIndicator indicator) throws E;

    @Override
    public final void run(@NotNull ProgressIndicator indicator) {
      try {
        myResult = compute(indicator);
      }
      catch (Throwable t) {
        myError = t;
      }
    }

    @SuppressWarnings("unchecked")
    public T getResult() throws E {
      if (myError instanceof RuntimeException) throw (RuntimeException)myError;
      if (myError instanceof Error) throw (Error)myError;
      if (myError != null) throw (E)myError;
      return myResult;
    }
  }
}
