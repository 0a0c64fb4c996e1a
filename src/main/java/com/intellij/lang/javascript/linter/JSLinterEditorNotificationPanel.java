package com.intellij.lang.javascript.linter;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.project.Project;
import com.intellij.ui.EditorNotificationPanel;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the editor banner of one linter inspection for a file-level annotation: its text and icon, and a link running its fix.
 */
public final class JSLinterEditorNotificationPanel {
  private final @NotNull Project myProject;

  public JSLinterEditorNotificationPanel(@NotNull Project project, @NotNull Class<? extends JSLinterInspection> inspectionClass) {
    myProject = project;
  }

  public @Nullable JPanel createNotificationPanel(@NotNull JSLinterFileLevelAnnotation annotation) {
    EditorNotificationPanel panel = new EditorNotificationPanel(EditorNotificationPanel.Status.Warning);
    panel.text(annotation.getMessage()).icon(annotation.getIcon());
    IntentionAction fix = annotation.getQuickFix();
    if (fix != null) {
      panel.createActionLabel(fix.getText(), () -> fix.invoke(myProject, null, null));
    }
    return panel;
  }
}
