// Stand-in for the host platform's DumbAwareToggleAction: a toggle action that also works while indexes are being built.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.ToggleAction;

public abstract class DumbAwareToggleAction extends ToggleAction implements DumbAware {
}
