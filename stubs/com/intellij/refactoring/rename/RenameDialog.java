// Stand-in for the host platform's RenameDialog: asks for an element's new name and renames the element with it.
package com.intellij.refactoring.rename;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class RenameDialog extends DialogWrapper {
  private final @NotNull Project myProject;
  private final @NotNull PsiElement myElement;
  private final JTextField myNameField;

  public RenameDialog(@NotNull Project project, @NotNull PsiElement psiElement, @Nullable PsiElement nameSuggestionContext, @Nullable Editor editor) {
    super(project);
    myProject = project;
    myElement = psiElement;
    myNameField = new JTextField(psiElement instanceof PsiNamedElement ? ((PsiNamedElement)psiElement).getName() : "", 30);
    setTitle("Rename");
    init();
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    return myNameField;
  }

  @Override
  protected void doOKAction() {
    String newName = myNameField.getText();
    if (myElement instanceof PsiNamedElement && !newName.equals(((PsiNamedElement)myElement).getName())) {
      WriteCommandAction.runWriteCommandAction(myProject, "Rename", null, () -> ((PsiNamedElement)myElement).setName(newName));
    }
    super.doOKAction();
  }

  public @NotNull String getNewName() {
    return myNameField.getText().trim();
  }
}
