/*
 * Edits a Jest run configuration through a single form of Swing fields. resetEditorFrom copies the
 * stored run settings into the fields, and applyEditorTo reads them back into a fresh
 * JestRunSettings built by JestRunSettings.Builder. Path fields show shortened paths, so reads go
 * through PathShortener.getAbsolutePath. The configuration-file field depends on the
 * working-directory field. When its history popup opens, it lists the config files found in the
 * project. Each working-directory edit starts a background search for the config file that
 * directory implies, and the result is shown as the field's empty-text hint.
 */
package com.intellij.javascript.jest

import com.intellij.execution.actions.RunConfigurationProducer
import com.intellij.execution.configuration.EnvironmentVariablesTextFieldWithBrowseButton
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField
import com.intellij.javascript.nodejs.util.NodePackageField
import com.intellij.javascript.testing.runScope.JsTestRunScopeComponent
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.PopupMenuListenerAdapter
import com.intellij.ui.RawCommandLineEditor
import com.intellij.ui.TextFieldWithHistory
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton
import com.intellij.ui.components.JBTextField
import com.intellij.util.text.nullize
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.SwingHelper
import com.intellij.util.ui.UIUtil
import com.intellij.webcore.ui.PathShortener

import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.PopupMenuEvent
import javax.swing.plaf.basic.BasicComboBoxEditor

class JestRunConfigurationEditor(project: Project) : SettingsEditor<JestRunConfiguration>() {

    private val interpreterField = NodeJsInterpreterField(project)
    private val nodeOptionsEditor = RawCommandLineEditor().withMonospaced(false)
    /**
     * This must stay declared above configPathTextFieldWithBrowseButton, whose initializer takes
     * its textField and registers a document listener on it. Kotlin runs property initializers in
     * declaration order.
     */
    private val workingDirComponent = createWorkingDirComponent(project)
    private val configPathTextFieldWithBrowseButton = createConfigurationFileTextField(project, workingDirComponent.textField)

    init {
        // With shortening on, the visible text may not be the real path. Every read of these two
        // fields therefore goes through PathShortener.getAbsolutePath.
        PathShortener.enablePathShortening((configPathTextFieldWithBrowseButton.childComponent as TextFieldWithHistory).textEditor, null)
        PathShortener.enablePathShortening(workingDirComponent.textField, null)
    }

    /**
     * The lambda gives the package field the directory currently typed as the working directory.
     * nullize(true) turns blank or whitespace-only text into null, so an empty field yields no
     * directory rather than a lookup of "".
     */
    private val jestPackageField = NodePackageField(interpreterField, JestUtil.PKG_DESCRIPTOR) {
        val path = PathShortener.getAbsolutePath(workingDirComponent.textField).nullize(true)
        if (path != null) LocalFileSystem.getInstance().findFileByPath(path) else null
    }
    private val jestOptionsEditor = createJestOptionsEditor()
    private val envVarsComponent = EnvironmentVariablesTextFieldWithBrowseButton()
    /**
     * The width is measured from the environment-variables label with its mnemonic marker removed.
     * It is passed to the scope component as its label width.
     */
    private val scopeComponent = run {
        val longestLabelWidth = JLabel(UIUtil.removeMnemonic(JavaScriptBundle.message("rc.environmentVariables.label")))
                .preferredSize.width
        JsTestRunScopeComponent(project, longestLabelWidth, true)
    }

    /**
     * The panel is built once, when the editor is constructed, and createEditor hands back this
     * same instance every time.
     */
    private val panel = FormBuilder().setAlignLabelOnRight(false)
            .addLabeledComponent(JavaScriptBundle.message("jest.rc.configurationFile.label"), configPathTextFieldWithBrowseButton)
            .addSeparator(8)
            .addLabeledComponent(NodeJsInterpreterField.getLabelTextForComponent(), interpreterField, 8)
            .addLabeledComponent(JavaScriptBundle.message("rc.nodeOptions.label"), nodeOptionsEditor)
            .addLabeledComponent(JavaScriptBundle.message("jest.rc.jestPackageField.label"), jestPackageField)
            .addLabeledComponent(JavaScriptBundle.message("rc.workingDirectory.label"), workingDirComponent)
            .addLabeledComponent(JavaScriptBundle.message("jest.rc.jestOptions.label"), jestOptionsEditor)
            .addLabeledComponent(JavaScriptBundle.message("rc.environmentVariables.label"), envVarsComponent)
            .addSeparator(8)
            .addComponent(scopeComponent.component)
            .panel

    /**
     * Each field is overwritten from the stored settings. The config path is also added to the
     * field's history, so it appears in the dropdown. The Jest package is read from the
     * configuration itself, not from runSettings.
     */
    override fun resetEditorFrom(runConfiguration: JestRunConfiguration) {
        val runSettings = runConfiguration.runSettings
        configPathTextFieldWithBrowseButton.setTextAndAddToHistory(runSettings.configFileSystemDependentPath)
        interpreterField.interpreterRef = runSettings.interpreterRef
        nodeOptionsEditor.text = runSettings.nodeOptions
        jestPackageField.selected = runConfiguration.jestPackage
        workingDirComponent.text = runSettings.workingDirSystemDependentPath
        jestOptionsEditor.text = runSettings.jestOptions
        envVarsComponent.data = runSettings.envData
        scopeComponent.resetEditorFrom(runSettings.scope)
    }

    /**
     * A new settings object replaces runSettings on every apply rather than being mutated. Both
     * paths are expanded back from their shortened display form before they are stored.
     */
    @Throws(ConfigurationException::class)
    override fun applyEditorTo(runConfiguration: JestRunConfiguration) {
        val builder = JestRunSettings.Builder()
        val path = PathShortener.getAbsolutePath((configPathTextFieldWithBrowseButton.childComponent as TextFieldWithHistory).textEditor)
        builder.setConfigFilePath(path)
        builder.setInterpreterRef(interpreterField.interpreterRef)
        builder.setNodeOptions(nodeOptionsEditor.text)
        builder.setJestPackage(jestPackageField.selected)
        builder.setWorkingDir(PathShortener.getAbsolutePath(workingDirComponent.textField))
        builder.setJestOptions(jestOptionsEditor.text)
        builder.setEnvData(envVarsComponent.data)
        builder.setScope(scopeComponent.scope)
        runConfiguration.runSettings = builder.build()
    }

    override fun createEditor(): JComponent {
        return panel
    }

    companion object {
        private fun createJestOptionsEditor(): RawCommandLineEditor {
            val editor = RawCommandLineEditor().withMonospaced(false)
            // This hint shows only while the Jest options field is empty.
            editor.editorField.emptyText.text = JavaScriptBundle.message("jest.rc.jestOptions.emptyText")
            return editor
        }

        private fun createConfigurationFileTextField(project: Project,
                                                     workingDir: JTextField): TextFieldWithHistoryWithBrowseButton {
            val textFieldWithHistoryWithBrowseButton = TextFieldWithHistoryWithBrowseButton()
            val textFieldWithHistory = textFieldWithHistoryWithBrowseButton.childComponent as TextFieldWithHistory
            textFieldWithHistory.setHistorySize(-1)
            textFieldWithHistory.setMinimumAndPreferredWidth(0)
            PathShortener.enablePathShortening(textFieldWithHistory.textEditor, null)

            // When the dropdown expands, it lists every config file the project search returns.
            // Each one is made system-dependent and shown relative to the user home where
            // possible, then sorted alphabetically.
            SwingHelper.addHistoryOnExpansion(textFieldWithHistory) {
                JestUtil.listPossibleConfigFilesInProject(project)
                        .map { FileUtil.getLocationRelativeToUserHome(FileUtil.toSystemDependentName(it.path), false) }
                        .sorted()
            }
            // Browsing and completion are limited to picking a single file, excluding jars.
            SwingHelper.installFileCompletionAndBrowseDialog(project,
                    textFieldWithHistoryWithBrowseButton,
                    JavaScriptBundle.message("jest.rc.configurationFile.title"),
                    FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor())
            // Keeps the currently typed text in the popup history, replacing the entry added last time
            textFieldWithHistory.addPopupMenuListener(object : PopupMenuListenerAdapter() {
                // This holds the typed entry this listener last injected into the history, so it
                // can be taken out again once the text changes.
                private var lastAddedText: String? = null

                // Example: with history [a, b] and typed text c, the new set is {a, b, c} and c is
                // remembered. If the text later becomes d, c is removed and d is added. If the
                // typed text is already in the history, nothing is injected and nothing is
                // remembered.
                override fun popupMenuWillBecomeVisible(e: PopupMenuEvent) {
                    val currentText = textFieldWithHistory.text
                    if (currentText != null && currentText != lastAddedText) {
                        val oldHistory = textFieldWithHistory.history
                        // Using a HashSet drops duplicates, and the result is re-sorted
                        // afterwards. The history is reassigned only when the sorted list differs
                        // from the old one, which avoids resetting the combo needlessly.
                        val newHistory = HashSet(oldHistory)
                        newHistory.remove(lastAddedText)
                        lastAddedText = null
                        if (!oldHistory.contains(currentText)) {
                            newHistory.add(currentText)
                            lastAddedText = currentText
                        }
                        val result = newHistory.sorted()
                        if (result != oldHistory) {
                            textFieldWithHistory.history = result
                            textFieldWithHistory.selectedItem = currentText
                        }
                    }
                }
            })
            (textFieldWithHistoryWithBrowseButton.childComponent as TextFieldWithHistory).setEditor(object : BasicComboBoxEditor() {
                override fun createEditorComponent(): JTextField {
                    val field = JBTextField()

                    // Shows the config file inferred from the working directory as the empty text
                    workingDir.document.addDocumentListener(object : DocumentAdapter() {
                        override fun textChanged(e: DocumentEvent) {
                            // The modality and the working-directory path are captured on the UI
                            // thread before the work moves to a pooled thread. The later
                            // invokeLater then runs under the same modality as the dialog.
                            val modalityState = ModalityState.current()
                            val workingDirPath = PathShortener.getAbsolutePath(workingDir)

                            ApplicationManager.getApplication().executeOnPooledThread {
                                // The lookup touches the virtual file system and the
                                // run-configuration producer, so it runs inside a read action off
                                // the UI thread.
                                ReadAction.run<RuntimeException> {
                                    val file = inferJestConfigByWorkingDir(project, workingDirPath)
                                    // When nothing is found, the old hint is cleared. A result for a
                                    // path that is no longer in the field is ignored.
                                    ApplicationManager.getApplication().invokeLater({
                                        // The field is re-read on the UI thread. If the user has
                                        // typed since, this result belongs to an older path and is
                                        // dropped.
                                        if (PathShortener.getAbsolutePath(workingDir) == workingDirPath) {
                                            field.emptyText.text = if (file != null) FileUtil.getLocationRelativeToUserHome(FileUtil.toSystemDependentName(file.path), false) else ""
                                        }
                                    }, modalityState)
                                }
                            }
                        }
                    })
                    return field
                }
            })

            return textFieldWithHistoryWithBrowseButton
        }

        /**
         * This returns null when the path is empty, does not resolve, or is not a directory.
         * Otherwise the Jest producer guesses a working directory starting from it, and that
         * directory's default config file is returned. If the producer guesses nothing, the result
         * is null.
         */
        internal fun inferJestConfigByWorkingDir(project: Project, workingDirectory: String): VirtualFile? {
            if (workingDirectory.isEmpty()) {
                return null
            }
            val workingDir = LocalFileSystem.getInstance().findFileByPath(workingDirectory)
            return if (workingDir == null || !workingDir.isDirectory) {
                null
            } else (RunConfigurationProducer.getInstance(JestRunConfigurationProducer::class.java) as JestRunConfigurationProducer)
                    .guessWorkingDir(project, workingDir)?.let {
                        JestRunConfigurationProducer.findDefaultConfigFile(it)
                    }
        }

        /**
         * The working-directory field's browse dialog and completion accept only a single folder.
         */
        private fun createWorkingDirComponent(project: Project): TextFieldWithBrowseButton {
            val component = TextFieldWithBrowseButton()
            SwingHelper.installFileCompletionAndBrowseDialog(project,
                    component,
                    JavaScriptBundle.message("rc.workingDirectory.browseDialogTitle"),
                    FileChooserDescriptorFactory.createSingleFolderDescriptor())
            return component
        }
    }
}
