// Stand-in for the host platform's TargetEnvironmentWizardStep: a step of the new-target wizard and its "Step n of m" label.
package com.intellij.execution.target;

import org.jetbrains.annotations.NotNull;

public abstract class TargetEnvironmentWizardStep {
  public static @NotNull String formatStepLabel(int step, int totalSteps, @NotNull String title) {
    return "Step " + step + " of " + totalSteps + ": " + title;
  }
}
