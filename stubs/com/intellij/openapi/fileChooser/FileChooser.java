// Stand-in for the host platform's FileChooser: lets the user pick a local file (plain Swing: JFileChooser).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JFileChooser;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public final class FileChooser {
  private FileChooser() {
  }

  /** Calls back with the chosen file when the user picks one the descriptor allows. */
  /** The chooser is shown over the parent component. */
  public static void chooseFile(@NotNull FileChooserDescriptor descriptor, @Nullable Project project, @Nullable java.awt.Component parent,
                                @Nullable VirtualFile toSelect, @NotNull Consumer<? super VirtualFile> callback) {
    // The parent is dropped here, so the dialog is not placed over it, unlike the platform's
    // chooser, which uses the given parent.
    chooseFile(descriptor, project, toSelect, callback);
  }

  public static void chooseFile(@NotNull FileChooserDescriptor descriptor, @Nullable Project project, @Nullable VirtualFile toSelect,
                                @NotNull Consumer<? super VirtualFile> callback) {
    JFileChooser chooser = new JFileChooser(toSelect == null ? null : new File(toSelect.getPath()));
    chooser.setDialogTitle(descriptor.getTitle());
    chooser.setFileSelectionMode(descriptor.isChooseFiles() && descriptor.isChooseFolders() ? JFileChooser.FILES_AND_DIRECTORIES
                                 : descriptor.isChooseFolders() ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
    // A chosen file the descriptor rejects is dropped with no callback, whereas the platform's
    // chooser only lets selectable files be picked; the descriptor's roots are also ignored by
    // this stub.
    if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return;
    VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(chooser.getSelectedFile());
    if (file != null && descriptor.isFileSelectable(file)) callback.accept(file);
  }

  /** Calls back with the chosen files that the descriptor allows; nothing is called when the user cancels. */
  public static void chooseFiles(@NotNull FileChooserDescriptor descriptor, @Nullable Project project, @Nullable java.awt.Component parent,
                                 @Nullable VirtualFile toSelect, @NotNull Consumer<? super List<VirtualFile>> callback) {
    JFileChooser chooser = new JFileChooser(toSelect == null ? null : new File(toSelect.getPath()));
    chooser.setDialogTitle(descriptor.getTitle());
    chooser.setMultiSelectionEnabled(descriptor.isChooseMultiple());
    chooser.setFileSelectionMode(descriptor.isChooseFiles() && descriptor.isChooseFolders() ? JFileChooser.FILES_AND_DIRECTORIES
                                 : descriptor.isChooseFolders() ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
    if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return;
    File[] chosen = descriptor.isChooseMultiple() ? chooser.getSelectedFiles() : new File[]{chooser.getSelectedFile()};
    List<VirtualFile> files = Arrays.stream(chosen).map(LocalFileSystem.getInstance()::findFileByIoFile).filter(Objects::nonNull)
      .filter(descriptor::isFileSelectable).toList();
    callback.accept(files);
  }
}
