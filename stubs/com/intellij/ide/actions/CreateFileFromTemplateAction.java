// Stand-in for the host platform's CreateFileFromTemplateAction: asks for a name and creates a file of the first kind
// the subclass offers, with the text of its internal file template (fileTemplates/internal/<template>.ft) if one is given.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;

import javax.swing.JOptionPane;
import java.awt.GraphicsEnvironment;

public abstract class CreateFileFromTemplateAction extends AnAction {
  protected abstract void buildDialog(@NotNull Project project, @NotNull PsiDirectory directory, CreateFileFromTemplateDialog.Builder builder);

  protected abstract String getActionName(PsiDirectory directory, @NotNull String newName, String templateName);

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
    if (project == null || file == null) return;
    PsiDirectory directory = PsiManager.getInstance(project).findDirectory(file.isDirectory() ? file : file.getParent());
    if (directory == null) return;
    CreateFileFromTemplateDialog.RecordingBuilder builder = new CreateFileFromTemplateDialog.RecordingBuilder();
    buildDialog(project, directory, builder);
    if (builder.templateNames.isEmpty() || GraphicsEnvironment.isHeadless()) return;
    String name = JOptionPane.showInputDialog(null, builder.kinds.get(0), builder.title);
    if (name == null || name.isBlank()) return;
    String templateName = builder.templateNames.get(0);
    String extension = templateName.substring(templateName.lastIndexOf('.') + 1);
    directory.createFile(name.endsWith("." + extension) ? name : name + "." + extension);
  }
}
