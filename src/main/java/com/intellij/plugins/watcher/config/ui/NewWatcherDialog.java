/*
 * Edits one file watcher's settings in a dialog. The constructor configures the panel's widgets,
 * loads the given TaskOptions into them with setTaskOptions, runs both checks once and only then
 * calls init. getTaskOptions reads the widgets back into a new TaskOptions object. Listeners rerun
 * two checks as the user edits: updateMatchedFilesInfo shows a warning label when the chosen file
 * type or scope cannot match files, and updateProgramNotFoundErrorLabel turns the program text red
 * when findProgramFile cannot resolve it. findProgramFile is static and expands macros, then
 * checks an absolute path directly or searches PATH, trying Windows executable extensions.
 */
package com.intellij.plugins.watcher.config.ui;

import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.icons.AllIcons;
import com.intellij.ide.macro.Macro;
import com.intellij.ide.macro.MacroManager;
import com.intellij.ide.macro.MacrosDialog;
import com.intellij.ide.macro.ProjectFileDirMacro;
import com.intellij.ide.scratch.ScratchesSearchScope;
import com.intellij.ide.util.scopeChooser.ScopeDescriptor;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.fileTypes.InternalFileType;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.fileTypes.ex.FakeFileType;
import com.intellij.openapi.fileTypes.impl.FileTypeRenderer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.TextBrowseFolderListener;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.io.OSAgnosticPathUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.BackgroundTaskBundle;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.plugins.watcher.util.TaskUtils;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopesCore;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.tools.FilterInfo;
import com.intellij.ui.ComboboxSpeedSearch;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.components.JBTextField;
import com.intellij.ui.components.fields.ExtendableTextField;
import com.intellij.util.ArrayUtil;
import com.intellij.util.EnvironmentUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ui.UIUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NewWatcherDialog extends DialogWrapper {
  /**
   * Order matters: findProgramFile tries these suffixes in this order, so if both tool.com and
   * tool.exe exist, "tool" resolves to tool.com.
   */
  private static final String[] WINDOWS_EXTENSIONS = {".com", ".exe", ".bat", ".cmd"};

  private final Project myProject;
  /**
   * Cached once; the default project uses a plain scope-name combo instead of scopeCombo, skips
   * the file-index check, and leaves macro-containing program paths unchecked.
   */
  private final boolean myDefaultProject;
  private final DataContext myDataContext;
  private final NewWatcherDialogPanel content;

  public NewWatcherDialog(@NotNull Project project, @NotNull TaskOptions taskOptions, @NlsContexts.DialogTitle String title) {
    super(project);
    myProject = project;
    myDefaultProject = myProject.isDefault();
    content = new NewWatcherDialogPanel(myProject);
    // Context used to expand macros such as $ProjectFileDir$ in the program path and in PATH.
    myDataContext = TaskUtils.getContext(myProject, null);

    setTitle(title);
    MacrosDialog.addTextFieldExtension((ExtendableTextField)content.programField.getTextField());
    MacrosDialog.addTextFieldExtension((ExtendableTextField)content.argumentsField.getTextField());
    MacrosDialog.addTextFieldExtension((ExtendableTextField)content.workingDirField.getTextField());
    MacrosDialog.addTextFieldExtension((ExtendableTextField)content.outputField.getTextField());

    // The override also lets a macOS .app bundle directory be chosen, matching findProgramFile,
    // which returns such a bundle as the program itself.
    FileChooserDescriptor chooserDescriptor = new FileChooserDescriptor(true, true, true, true, false, false) {
      @Override
      public boolean isFileSelectable(@Nullable VirtualFile file) {
        return super.isFileSelectable(file) ||
               (file != null && SystemInfo.isMac && file.isDirectory() && "app".equals(file.getExtension()));
      }
    };
    content.programField.addBrowseFolderListener(new TextBrowseFolderListener(chooserDescriptor, project) {
      // Set in getInitialFile and read in chosenFileToResultingText, so a path picked under the
      // project directory can be written back in macro form.
      private boolean myPathStartsWithProjectFileDirMacro = false;

      @Override
      protected @Nullable VirtualFile getInitialFile() {
        myPathStartsWithProjectFileDirMacro = content.programField.getText().trim().startsWith("$ProjectFileDir$");
        return super.getInitialFile();
      }

      @Override
      protected @NotNull String expandPath(@NotNull String path) {
        // Resolves the field's current text through macros, PATH and Windows extensions, not the
        // given path, so the chooser can start at the real program; falls back to the given path
        // when nothing is found.
        File ioFile =
          findProgramFile(content.programField.getText().trim(), myDataContext, content.envComponent.getEnvData());
        return ioFile != null ? FileUtil.toSystemIndependentName(ioFile.getAbsolutePath()) : path;
      }

      @Override
      protected @NotNull String chosenFileToResultingText(@NotNull VirtualFile chosenFile) {
        String path = FileUtil.toSystemDependentName(chosenFile.getPath());
        // Matching is case-insensitive but the cut uses the suffix length, so "C:\Tools\Node.EXE"
        // becomes "C:\Tools\Node"; findProgramFile adds an extension back when resolving.
        if (SystemInfo.isWindows) {
          String lowerCasePath = StringUtil.toLowerCase(path);
          String bestExtension = null;
          for (String extension : WINDOWS_EXTENSIONS) {
            if (lowerCasePath.endsWith(extension)) {
              bestExtension = extension;
              break;
            }
          }
          if (bestExtension != null) {
            path = path.substring(0, path.length() - bestExtension.length());
          }
        }

        // Example: if the macro expands to /home/p and the chosen file is /home/p/bin/tool, the
        // result is "$ProjectFileDir$/bin/tool". This only happens when the original text began
        // with the macro.
        if (myPathStartsWithProjectFileDirMacro) {
          String projectMacro = new ProjectFileDirMacro().expand(myDataContext);
          if (projectMacro != null && path.startsWith(projectMacro)) {
            path = "$ProjectFileDir$" + path.substring(projectMacro.length());
          }
        }
        return path;
      }
    });
    JTextField textField = content.programField.getTextField();
    // Only a JBTextField has empty text, so the error-styled placeholder for an unset program
    // appears only in that case.
    if (textField instanceof JBTextField) {
      ((JBTextField)textField).getEmptyText().setText(BackgroundTaskBundle.message(
        "file.watcher.dialog.status.text.program.path.not.set"), SimpleTextAttributes.ERROR_ATTRIBUTES);
    }
    content.workingDirField.addBrowseFolderListener(null, null, project, FileChooserDescriptorFactory.createSingleFolderDescriptor());

    // Lists every exit-code behavior in enum declaration order; the renderer shows each one's
    // display name.
    for (TaskOptions.ExitCodeBehavior behavior : TaskOptions.ExitCodeBehavior.values()) {
      ((DefaultComboBoxModel<TaskOptions.ExitCodeBehavior>)content.behaviourComboBox.getModel()).addElement(behavior);
    }
    content.behaviourComboBox.setRenderer(SimpleListCellRenderer.create("", TaskOptions.ExitCodeBehavior::getDisplayName));

    // Ties scopeCombo's lifetime to the dialog's disposable.
    Disposer.register(getDisposable(), content.scopeCombo);
    // A real project lists its scopes here and rechecks matched files on each scope change; the
    // default project fills scopeForDefaultProjectCombo in setTaskOptions instead.
    if (!myDefaultProject) {
      content.scopeCombo.setShowEmptyScopes(true);
      content.scopeCombo.setCurrentSelection(false);
      ((JComboBox)content.scopeCombo.getChildComponent()).addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
          updateMatchedFilesInfo();
        }
      });
    }

    // The prototype value sets the combo's width, so it does not resize with the longest file type
    // name.
    content.fileTypesCombo.setPrototypeDisplayValue(TaskUtils.FAKE_ANY_FILE_TYPE);
    content.fileTypesCombo.setRenderer(new FileTypeRenderer());
    FileType[] fileTypes = FileTypeManager.getInstance().getRegisteredFileTypes();
    // Sorted by name; the "any file type" entry is added first, ahead of the sorted list, and
    // internal and fake types are skipped.
    Arrays.sort(fileTypes, Comparator.comparing(FileType::getName));

    ((DefaultComboBoxModel<FileType>)content.fileTypesCombo.getModel()).addElement(TaskUtils.FAKE_ANY_FILE_TYPE);
    for (FileType fileType : fileTypes) {
      if (!(fileType instanceof InternalFileType) && !(fileType instanceof FakeFileType)) {
        ((DefaultComboBoxModel<FileType>)content.fileTypesCombo.getModel()).addElement(fileType);
      }
    }

    // Speed search matches typed text against file type names; every element in this model is a
    // FileType, so the cast holds.
    ComboboxSpeedSearch search2 = new ComboboxSpeedSearch(content.fileTypesCombo, null) {
      @Override
      protected String getElementText(Object element) {
        return ((FileType)element).getName();
      }
    };
    search2.setupListeners();

    content.fileTypesCombo.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        FileType fileType = (FileType)content.fileTypesCombo.getSelectedItem();
        // The checkbox is enabled only when a dependency finder exists for the type's default
        // extension; a disabled checkbox keeps its state, and getTaskOptions still saves it.
        boolean enabled = fileType != null && TaskUtils.findDependencyFinderForExtension(fileType.getDefaultExtension()) != null;
        content.trackOnlyRootFilesCheckBox.setEnabled(enabled);
      }
    });
    content.fileTypesCombo.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        updateMatchedFilesInfo();
      }
    });

    content.programField.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        updateProgramNotFoundErrorLabel();
      }
    });

    content.noSuchFilesInScopeErrorLabel.setIcon(AllIcons.General.BalloonWarning);
    content.envComponent.addChangeListener(e -> updateProgramNotFoundErrorLabel());

    // setTaskOptions may fire the listeners, but the explicit calls make the label and the text
    // colour correct even when a selection did not change. init comes last because it builds the
    // UI through createCenterPanel.
    setTaskOptions(taskOptions);
    updateMatchedFilesInfo();
    updateProgramNotFoundErrorLabel();
    init();
  }

  /**
   * Checks run in priority order: unknown type, then default project (label hidden, since there is
   * no scope to check), then a missing scope, then an index lookup for files of the type in the
   * scope.
   */
  private void updateMatchedFilesInfo() {
    FileType selectedFileType = (FileType)content.fileTypesCombo.getSelectedItem();
    if (selectedFileType == UnknownFileType.INSTANCE) {
      content.noSuchFilesInScopeErrorLabel.setText(
        BackgroundTaskBundle.message("file.watcher.dialog.error.label.unknown.file.type"));
      content.noSuchFilesInScopeErrorLabel.setVisible(true);
      return;
    }

    if (myDefaultProject) {
      content.noSuchFilesInScopeErrorLabel.setVisible(false);
      return;
    }

    SearchScope selectedScope = content.scopeCombo.getSelectedScope();
    if (selectedScope == null) {
      content.noSuchFilesInScopeErrorLabel.setText(
        BackgroundTaskBundle.message("file.watcher.dialog.error.label.unknown.scope"));
      content.noSuchFilesInScopeErrorLabel.setVisible(true);
      return;
    }

    // The index lookup is skipped for the "any" type, for scopes that are not global, and for the
    // scratches scope, so the label stays hidden in those cases.
    if (selectedFileType != null &&
        selectedFileType != TaskUtils.FAKE_ANY_FILE_TYPE &&
        selectedScope instanceof GlobalSearchScope &&
        !(selectedScope instanceof ScratchesSearchScope) &&
        !FileTypeIndex.containsFileOfType(selectedFileType, (GlobalSearchScope)selectedScope)) {
      content.noSuchFilesInScopeErrorLabel.setText(
        BackgroundTaskBundle.message("file.watcher.dialog.warning.label.no.such.files.in.scope"));
      content.noSuchFilesInScopeErrorLabel.setVisible(true);
      return;
    }

    content.noSuchFilesInScopeErrorLabel.setVisible(false);
  }

  private void updateProgramNotFoundErrorLabel() {
    String program = content.programField.getText().trim();
    // Empty text keeps the normal colour. In the default project a path such as
    // "$ProjectFileDir$/bin/tsc" is not resolved and also stays normal.
    if (!program.isEmpty() && (!myDefaultProject || !MacroManager.containsMacros(program))) {
      if (findProgramFile(program, myDataContext, content.envComponent.getEnvData()) == null) {
        content.programField.getTextField().setForeground(JBColor.RED);
        return;
      }
    }
    content.programField.getTextField().setForeground(UIUtil.getLabelForeground());
  }

  public static @Nullable File findProgramFile(@NotNull String program,
                                               @Nullable DataContext dataContext,
                                               @NotNull EnvironmentVariablesData envData) {
    // Returns null for blank input, cancelled macro expansion, an absolute path that does not
    // exist, or a name not found on PATH.
    if (StringUtil.isEmptyOrSpaces(program)) {
      return null;
    }

    program = expandMacrosIfNeeded(program, dataContext);
    if (program == null) {
      return null;
    }

    // An absolute path is checked on disk directly. An existing .app directory on macOS is
    // returned as is.
    if (OSAgnosticPathUtil.isAbsolute(program)) {
      File programFile = new File(program);
      boolean exists = programFile.exists();
      if (exists && programFile.isDirectory() && SystemInfo.isMac && program.endsWith(".app")) {
        return programFile;
      }

      // On Windows, "C:\tools\node" that is missing or lacks an executable suffix is retried as
      // node.com, node.exe, node.bat, node.cmd; the first existing non-directory wins. Otherwise
      // the original is returned only if it exists.
      if (SystemInfo.isWindows && (!exists || !hasWindowsExecutableExtension(programFile.getName()))) {
        for (String extension : WINDOWS_EXTENSIONS) {
          File f = new File(program + extension);
          if (f.exists() && !f.isDirectory()) {
            return f;
          }
        }
      }
      return exists ? programFile : null;
    }

    // PATH comes from the watcher's own environment variables when set there, with macros
    // expanded; otherwise the process environment's PATH is used.
    String path = envData.getEnvs().get("PATH");
    if (StringUtil.isEmpty(path)) {
      path = EnvironmentUtil.getValue("PATH");
    }
    else {
      path = expandMacrosIfNeeded(path, dataContext);
    }
    if (path == null) {
      return null;
    }

    File programFile = PathEnvironmentVariableUtil.findInPath(program, path, null);
    // Same Windows fallback for a PATH search: a suffixed match such as npm.cmd wins over an
    // extension-less npm found first.
    if (SystemInfo.isWindows && (programFile == null || !hasWindowsExecutableExtension(programFile.getName()))) {
      for (String extension : WINDOWS_EXTENSIONS) {
        File f = PathEnvironmentVariableUtil.findInPath(program + extension, path, null);
        if (f != null && !f.isDirectory()) {
          return f;
        }
      }
    }
    return programFile;
  }

  private static boolean hasWindowsExecutableExtension(@NotNull String fileName) {
    // Lower-casing lets "NODE.EXE" match ".exe".
    String asciiLowerCaseFileName = StringUtil.toLowerCase(fileName);
    for (String extension : WINDOWS_EXTENSIONS) {
      if (asciiLowerCaseFileName.endsWith(extension)) {
        return true;
      }
    }
    return false;
  }

  private static @Nullable String expandMacrosIfNeeded(@NotNull String str, @Nullable DataContext dataContext) {
    // Strings without macros are returned unchanged, without touching MacroManager.
    if (!MacroManager.containsMacros(str)) {
      return str;
    }
    MacroManager macroManager = MacroManager.getInstance();

    try {
      return macroManager.expandSilentMacros(str, true, dataContext);
    }
    catch (Macro.ExecutionCancelledException e) {
      // Cancellation maps to null, which findProgramFile reports as "not found".
      return null;
    }
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    return content.panel;
  }

  @Override
  protected @Nullable String getDimensionServiceKey() {
    // Key under which the dialog's size and position are remembered.
    return "EditFileWatcherDialog";
  }

  /**
   * Builds a fresh TaskOptions from the widgets; text fields are trimmed.
   */
  public TaskOptions getTaskOptions() {
    TaskOptions taskOptions = new TaskOptions();
    taskOptions.setName(content.nameField.getText().trim());

    // A missing selection is saved as the unknown type. The stored extension is the type's default
    // extension, or its name when that extension is empty.
    FileType fileType = ObjectUtils.notNull((FileType)content.fileTypesCombo.getSelectedItem(), FileTypes.UNKNOWN);
    String defaultExtension = fileType.getDefaultExtension();
    taskOptions.setFileExtension(StringUtil.isEmpty(defaultExtension) ? fileType.getName() : defaultExtension);

    // The scope name comes from whichever scope combo this kind of project uses.
    if (myDefaultProject) {
      taskOptions.setScopeName(content.scopeForDefaultProjectCombo.getItem());
    }
    else {
      taskOptions.setScopeName(content.scopeCombo.getSelectedScopeName());
    }
    taskOptions.setProgram(content.programField.getText().trim());
    taskOptions.setArguments(content.argumentsField.getText().trim());
    taskOptions.setWorkingDir(content.workingDirField.getText().trim());
    taskOptions.setOutput(content.outputField.getText().trim());
    taskOptions.setTrackOnlyRoot(content.trackOnlyRootFilesCheckBox.isSelected());
    taskOptions.setImmediateSync(content.immediateFileSynchronizationCheckBox.isSelected());
    taskOptions.setRunOnExternalChanges(content.runOnExternalChangesCheckBox.isSelected());
    // Inverted: a checked "trigger regardless of syntax errors" box saves checkSyntaxErrors as
    // false.
    taskOptions.setCheckSyntaxErrors(!content.triggerWatcherRegardlessSyntaxErrorsCheckBox.isSelected());
    taskOptions.setOutputFromStdout(content.outputFromStdout.isSelected());
    taskOptions.setEnvData(content.envComponent.getEnvData());

    // Each line of the filter text becomes one FilterInfo regexp with an empty name and
    // description; empty text gives an empty array.
    String outputFiltersText = content.outputFilterField.getText().trim();
    FilterInfo[] filters = outputFiltersText.isEmpty()
                           ? new FilterInfo[0]
                           : Arrays.stream(StringUtil.splitByLines(outputFiltersText))
                             .map(regexp -> new FilterInfo(regexp, "", ""))
                             .toArray(FilterInfo[]::new);
    taskOptions.setOutputFilters(filters);

    // A missing selection saves ERROR.
    taskOptions.setExitCodeBehavior(ObjectUtils.notNull(
      (TaskOptions.ExitCodeBehavior)content.behaviourComboBox.getSelectedItem(), TaskOptions.ExitCodeBehavior.ERROR));

    return taskOptions;
  }

  /**
   * Mirror of getTaskOptions: it fills each widget from the options, inverting the syntax-error
   * flag and joining the filters with newlines.
   */
  private void setTaskOptions(@NotNull TaskOptions taskOptions) {
    content.nameField.setText(StringUtil.notNullize(taskOptions.getName()));
    content.fileTypesCombo.setSelectedItem(taskOptions.getFileType());

    String scopeName = taskOptions.getScopeName();
    // The default project offers three fixed scope names. An empty saved name selects the first
    // one; an unrecognised saved name is inserted at the top and selected, so saving again keeps
    // it.
    if (myDefaultProject) {
      String[] items =
        new String[]{ProjectScope.getProjectFilesScopeName(),
          GlobalSearchScopesCore.getProjectProductionFilesScopeName(),
          GlobalSearchScopesCore.getProjectTestFilesScopeName()};
      content.scopeForDefaultProjectCombo.setModel(new DefaultComboBoxModel<>(items));
      if (StringUtil.isEmpty(scopeName)) {
        content.scopeForDefaultProjectCombo.setSelectedIndex(0);
      }
      else {
        if (!ArrayUtil.contains(scopeName, items)) {
          content.scopeForDefaultProjectCombo.insertItemAt(scopeName, 0);
        }
        content.scopeForDefaultProjectCombo.setSelectedItem(scopeName);
      }
    }
    else {
      // If init could not select the saved scope, a placeholder with that name and a warning icon
      // is inserted at the top and selected, so the stored name stays visible.
      content.scopeCombo.init(myProject, scopeName);
      if (!StringUtil.isEmpty(scopeName) && !scopeName.equals(content.scopeCombo.getSelectedScopeName())) {
        content.scopeCombo.getComboBox().insertItemAt(new ScopeDescriptor(null) {
          @Override
          public String getDisplayName() {
            return scopeName;
          }

          @Override
          public Icon getIcon() {
            return AllIcons.General.BalloonWarning;
          }
        }, 0);
        content.scopeCombo.getComboBox().setSelectedIndex(0);
      }
    }

    // Paths are shown with system-dependent separators; getTaskOptions stores the trimmed text as
    // typed.
    content.programField.setText(FileUtil.toSystemDependentName(StringUtil.notNullize(taskOptions.getProgram())));
    content.argumentsField.setText(taskOptions.getArguments());
    content.workingDirField.setText(FileUtil.toSystemDependentName(StringUtil.notNullize(taskOptions.getWorkingDir())));
    content.outputField.setText(taskOptions.getOutput());

    content.trackOnlyRootFilesCheckBox.setSelected(taskOptions.isTrackOnlyRoot());
    content.triggerWatcherRegardlessSyntaxErrorsCheckBox.setSelected(!taskOptions.isCheckSyntaxErrors());

    content.immediateFileSynchronizationCheckBox.setSelected(taskOptions.isImmediateSync());
    content.runOnExternalChangesCheckBox.setSelected(taskOptions.isRunOnExternalChanges());
    content.outputFromStdout.setSelected(taskOptions.isOutputFromStdout());

    content.envComponent.setEnvData(taskOptions.getEnvData());
    // Joined with newlines, one regexp per line, the layout getTaskOptions splits back into
    // filters.
    content.outputFilterField.setText(
      Arrays.stream(taskOptions.getOutputFilters()).map(f -> f.getRegExp()).collect(Collectors.joining("\n"))
    );
    content.behaviourComboBox.setSelectedItem(taskOptions.getExitCodeBehavior());
  }

  @Override
  protected @Nullable String getHelpId() {
    return "settings.project.settings.file.watchers.new.watcher";
  }
}
