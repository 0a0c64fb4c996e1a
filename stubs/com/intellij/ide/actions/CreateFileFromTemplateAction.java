// Stand-in for the host platform's CreateFileFromTemplateAction: asks for a name and creates a file of the first kind
// the subclass offers, with the text of its internal file template (fileTemplates/internal/<template>.ft) if one is given.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JOptionPane;
import java.awt.GraphicsEnvironment;

/**
 * Asks for the name in a plain input box and always creates the first kind the subclass adds,
 * unlike the platform's action, whose dialog lets the user choose among all the kinds offered;
 * with no kinds, or with no screen, it does nothing.
 */
public abstract class CreateFileFromTemplateAction extends AnAction {
  protected abstract void buildDialog(@NotNull Project project, @NotNull PsiDirectory directory, CreateFileFromTemplateDialog.Builder builder);

  protected abstract String getActionName(PsiDirectory directory, @NotNull String newName, String templateName);

  /**
   * Creates [name] in [dir] with the template's text and opens it when asked; a name that exists there is refused.
   */
  public static @Nullable PsiFile createFileFromTemplate(@NotNull String name, @NotNull com.intellij.ide.fileTemplates.FileTemplate template,
                                                         @NotNull PsiDirectory dir, @Nullable String defaultTemplateProperty,
                                                         boolean openFile, @NotNull java.util.Map<String, String> liveTemplateDefaultValues) {
    if (dir.getVirtualFile().findChild(name) != null) throw new com.intellij.util.IncorrectOperationException(name + " already exists");
    try {
      VirtualFile file = dir.getVirtualFile().createChildData(CreateFileFromTemplateAction.class, name);
      file.setBinaryContent(template.getText(java.util.Map.of()).getBytes(java.nio.charset.StandardCharsets.UTF_8));
      if (openFile) {
        com.intellij.openapi.fileEditor.ex.FileEditorManagerEx.getInstanceEx(dir.getProject())
          .openFile(file, null, new com.intellij.openapi.fileEditor.impl.FileEditorOpenOptions().withRequestFocus());
      }
      return PsiManager.getInstance(dir.getProject()).findFile(file);
    }
    catch (java.io.IOException e) {
      throw new com.intellij.util.IncorrectOperationException(e.getMessage());
    }
  }

  /**
   * As above, rendering the template with the extra properties and filling its live-template variables
   * (#[[$name$]]#) with their default values; the $END$ caret mark is dropped.
   */
  public static PsiFile createFileFromTemplate(@NotNull String name, @NotNull com.intellij.ide.fileTemplates.FileTemplate template,
                                               @NotNull PsiDirectory dir, @Nullable String defaultTemplateProperty,
                                               boolean openFile, @NotNull java.util.Map<String, String> liveTemplateDefaultValues,
                                               @NotNull java.util.Map<String, String> extraTemplateProperties) {
    String text = template.getText(extraTemplateProperties);
    for (java.util.Map.Entry<String, String> variable : liveTemplateDefaultValues.entrySet()) {
      text = text.replace("$" + variable.getKey() + "$", variable.getValue());
    }
    com.intellij.ide.fileTemplates.FileTemplate filled = template.clone();
    filled.setText(text.replace("$END$", ""));
    return createFileFromTemplate(name, filled, dir, defaultTemplateProperty, openFile, java.util.Map.of());
  }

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
    String name = JOptionPane.showInputDialog(null, builder.kinds.get(0), builder.title, JOptionPane.QUESTION_MESSAGE);
    if (name == null || name.isBlank()) return;
    String templateName = builder.templateNames.get(0);
    String extension = templateName.substring(templateName.lastIndexOf('.') + 1);
    String fileName = name.endsWith("." + extension) ? name : name + "." + extension;
    if (CreateFileFromTemplateAction.class.getClassLoader().getResource("fileTemplates/internal/" + templateName + ".ft") == null) {
      directory.createFile(fileName);
    }
    else {
      try {
        createFileFromTemplate(fileName, com.intellij.ide.fileTemplates.FileTemplateManager.getInstance(project).getInternalTemplate(templateName),
                               directory, null, true, java.util.Map.of());
      }
      catch (com.intellij.util.IncorrectOperationException ex) {
        com.intellij.openapi.ui.Messages.showErrorDialog(project, ex.getMessage(), builder.title);
      }
    }
  }
}
