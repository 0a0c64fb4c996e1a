/*
 * Builds the Stylelint settings panel and moves settings between that panel and a StylelintState.
 * The constructor puts a package selector and a config-file field into a StylelintViewContent, and
 * createCenterComponent hands that content's panel to the base view. getState reads the package,
 * config path and files pattern from the fields, and setState writes a state back into the same
 * fields. The config path is stored with forward slashes and shown in the platform's own form. The
 * config field turns its text red while the typed path is not an existing regular file.
 */
package com.intellij.lang.css.linter.stylelint;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.util.NodePackageField;
import com.intellij.lang.javascript.linter.JSLinterBaseView;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.css.CssBundle;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.JBColor;
import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.UIUtil;

import java.awt.Component;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;

public class StylelintView extends JSLinterBaseView<StylelintState> {
  private final StylelintViewContent content;

  public StylelintView(@NotNull Project project, boolean fullModeDialog) {
    super(fullModeDialog);
    // The interpreter is looked up through the lambda each time the package field calls it, rather
    // than being fixed when the view is built.
    content = new StylelintViewContent(new NodePackageField(project, "stylelint",
                                                            () -> NodeJsInterpreterManager.getInstance(project).getInterpreter()),
                                       createConfigFileField(project));
  }

  @NotNull
  @Override
  protected Component createCenterComponent() {
    return content.panel;
  }

  @NotNull
  @Override
  protected StylelintState getState() {
    // Text is trimmed, and the config path is stored with forward slashes, so
    // "C:\proj\.stylelintrc" is saved as "C:/proj/.stylelintrc" on every OS.
    return new StylelintState(content.stylelintPackageField.getSelected(),
                              FileUtil.toSystemIndependentName(content.configFileField.getText().trim()),
                              content.runForFilesField.getText().trim());
  }

  @Override
  protected void setState(@NotNull StylelintState state) {
    content.stylelintPackageField.setSelected(state.getStylelintPackage());
    // This reverses the conversion in getState, so the saved "C:/proj/.stylelintrc" is shown as
    // "C:\proj\.stylelintrc" on Windows.
    content.configFileField.setText(FileUtil.toSystemDependentName(state.getConfigFilePath()));
    content.runForFilesField.setText(state.getFilesPattern());
    // The package field is resized to fit its text only in the full-mode dialog.
    if (isFullModeDialog()) {
      content.stylelintPackageField.setPreferredWidthToFitText();
    }
  }

  private static TextFieldWithBrowseButton createConfigFileField(@NotNull Project project) {
    TextFieldWithBrowseButton configFileField = new TextFieldWithBrowseButton();
    JTextField textField = configFileField.getTextField();
    // The hint text is set only when the field supports empty text, and it shows only while the
    // field is blank.
    if (textField instanceof ComponentWithEmptyText) {
      ((ComponentWithEmptyText)textField).getEmptyText().setText(CssBundle.message("css.stylelint.view.config.file.auto.detect"));
    }
    String dialogTitle = CssBundle.message("stylelint.select.config.file.title");
    FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFileDescriptor();
    // This makes the browse button open the IDE's own file chooser rather than the native dialog.
    descriptor.setForcedToUseIdeaFileChooser(true);
    configFileField.addBrowseFolderListener(dialogTitle, null, project, descriptor);
    configFileField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        String filePath = FileUtil.toSystemIndependentName(configFileField.getText().trim());
        // Blank text is not checked, so clearing the field leaves the text colour as it was.
        if (!filePath.isEmpty()) {
          VirtualFile file = LocalFileSystem.getInstance().findFileByPath(filePath);
          // A path that does not resolve, or one that names a directory such as "/proj", turns
          // red. Only an existing file gets the normal colour back.
          if (file == null || file.isDirectory()) {
            configFileField.getTextField().setForeground(JBColor.RED);
          }
          else {
            configFileField.getTextField().setForeground(UIUtil.getTextFieldForeground());
          }
        }
      }
    });
    return configFileField;
  }
}
