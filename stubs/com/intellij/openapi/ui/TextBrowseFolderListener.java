// Stand-in for the host platform's TextBrowseFolderListener: the browse button of a text field: picks a file and writes its path into the field.
package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TextBrowseFolderListener implements ActionListener {
  private final FileChooserDescriptor myDescriptor;
  private final Project myProject;
  private TextFieldWithBrowseButton myOwner;

  public TextBrowseFolderListener(@NotNull FileChooserDescriptor descriptor, @Nullable Project project) {
    myDescriptor = descriptor;
    myProject = project;
  }

  void setOwnerComponent(@NotNull TextFieldWithBrowseButton owner) {
    myOwner = owner;
  }

  /** The text of the field as a path to start the chooser at. */
  protected @NotNull String expandPath(@NotNull String path) {
    return path;
  }

  protected @Nullable VirtualFile getInitialFile() {
    String text = myOwner == null ? "" : myOwner.getText().trim();
    return text.isEmpty() ? null : LocalFileSystem.getInstance().findFileByPath(expandPath(text));
  }

  protected @NotNull String chosenFileToResultingText(@NotNull VirtualFile chosenFile) {
    return chosenFile.getPresentableUrl();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    FileChooser.chooseFile(myDescriptor, myProject, getInitialFile(), file -> myOwner.setText(chosenFileToResultingText(file)));
  }
}
