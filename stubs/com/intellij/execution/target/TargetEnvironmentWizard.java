// Stand-in for the host platform's TargetEnvironmentWizard: a dialog that walks a target's wizard steps by their ids.
package com.intellij.execution.target;

import com.intellij.ide.wizard.AbstractWizardStepEx;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.List;

/**
 * Shows one step at a time in its center panel; nothing is shown until proceedToNextStep is first
 * called, which picks the first listed step, and later calls follow the current step's next id.
 */
public class TargetEnvironmentWizard extends DialogWrapper {
  private final TargetEnvironmentConfiguration mySubject;
  private final List<? extends AbstractWizardStepEx> mySteps;
  private final JPanel myContent = new JPanel(new BorderLayout());
  private AbstractWizardStepEx myCurrentStep;

  public TargetEnvironmentWizard(@NotNull Project project, @NotNull String title, @NotNull TargetEnvironmentConfiguration subject,
                                 @NotNull List<? extends AbstractWizardStepEx> steps) {
    super(project);
    mySubject = subject;
    mySteps = steps;
    setTitle(title);
    init();
  }

  public @NotNull TargetEnvironmentConfiguration getSubject() {
    return mySubject;
  }

  public @Nullable AbstractWizardStepEx getCurrentStep() {
    return myCurrentStep;
  }

  /** Commits the current step and shows the step it names next; false when the step refuses or names none. */
  public boolean proceedToNextStep() {
    AbstractWizardStepEx next;
    if (myCurrentStep == null) {
      next = mySteps.isEmpty() ? null : mySteps.get(0);
    }
    else {
      try {
        myCurrentStep.commit(AbstractWizardStepEx.CommitType.Next);
      }
      catch (CommitStepException e) {
        return false;
      }
      Object nextId = myCurrentStep.getNextStepId();
      next = nextId == null ? null : mySteps.stream().filter(step -> nextId.equals(step.getStepId())).findFirst().orElse(null);
    }
    if (next == null) return false;
    myCurrentStep = next;
    myContent.removeAll();
    myContent.add(next.getComponent(), BorderLayout.CENTER);
    next._init();
    return true;
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    return myContent;
  }
}
