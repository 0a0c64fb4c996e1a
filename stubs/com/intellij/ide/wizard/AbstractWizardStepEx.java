// Stand-in for the host platform's AbstractWizardStepEx: a wizard step known by id, naming its previous and next steps.
package com.intellij.ide.wizard;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractWizardStepEx implements Disposable {
  public enum CommitType {
    Prev, Next, Finish
  }

  private final String myTitle;
  private final List<Runnable> myStateListeners = new CopyOnWriteArrayList<>();

  protected AbstractWizardStepEx(@Nullable String title) {
    myTitle = title;
  }

  public @Nullable String getTitle() {
    return myTitle;
  }

  public abstract @NotNull Object getStepId();

  public abstract @Nullable Object getNextStepId();

  public abstract @Nullable Object getPreviousStepId();

  public abstract boolean isComplete();

  public abstract void commit(@NotNull CommitType commitType) throws CommitStepException;

  public abstract @NotNull JComponent getComponent();

  public @Nullable JComponent getPreferredFocusedComponent() {
    return null;
  }

  /** Called when the wizard shows the step. */
  public void _init() {
  }

  /**
   * Nothing here adds to the listener list, so no one is told, unlike the platform, which has
   * addStepListener.
   */
  protected void fireStateChanged() {
    myStateListeners.forEach(Runnable::run);
  }

  @Override
  public void dispose() {
  }
}
