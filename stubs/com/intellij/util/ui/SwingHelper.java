// Stand-in for the host platform's SwingHelper: a browse button (the stand-in offers no path completion) for a path field.
package com.intellij.util.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SwingHelper {
  private SwingHelper() {
  }

  public static void installFileCompletionAndBrowseDialog(@Nullable Project project,
                                                          @NotNull TextFieldWithBrowseButton textFieldWithBrowseButton,
                                                          @Nullable String browseDialogTitle,
                                                          @NotNull FileChooserDescriptor fileChooserDescriptor) {
    textFieldWithBrowseButton.addBrowseFolderListener(browseDialogTitle, null, project, fileChooserDescriptor);
  }
}
