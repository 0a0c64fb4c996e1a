/*
 * Builds and backs a project's TypeScript settings page. The inner holder creates the widgets
 * lazily on the first createComponent call. The outer configurable forwards apply, reset and
 * isModified to that holder, and returns early while it is null. The holder copies values between
 * the widgets and the project's TypeScriptCompilerSettings, and delegates to the external-settings
 * panel, the deprecated-settings panel and the package wrapper, each with its own apply, reset and
 * isModified. For a non-default project, apply writes inside a write action, restarts TypeScript
 * services and later refreshes editor notifications; disposeUIResources drops the holder so the
 * next createComponent builds fresh widgets.
 */
package com.intellij.lang.typescript.compiler.ui;

import com.intellij.icons.AllIcons;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettingsTracker;
import com.intellij.lang.typescript.compiler.TypeScriptService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.LabeledComponent;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.EditorNotifications;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.execution.ParametersListUtil;
import com.intellij.util.ui.FormBuilder;
import com.intellij.util.ui.JBDimension;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptConfigurable implements SearchableConfigurable {
  /**
   * Identifier returned by getId for this settings page.
   */
  public static final String TYPESCRIPT_CONFIG_ID = "settings.typescriptcompiler";

  private final Project myProject;

  private final TypeScriptCompilerSettings myServiceSettings;
  /**
   * Not final because each new UIHolder constructor replaces it; the holder's dispose releases the
   * current instance.
   */
  private TypeScriptDeprecatedSettingsPanel myDeprecatedSettingsPanel;

  /**
   * Null until createComponent and again after disposeUIResources; each public method checks it
   * before use.
   */
  private volatile UIHolder myUIHolder;

  /**
   * Owns every Swing widget of the page and maps it to and from the settings object; one instance
   * lives between createComponent and disposeUIResources.
   */
  private final class UIHolder {
    @NotNull private final JPanel myServiceRelatedOptions;
    @NotNull private final JBTextField myDefaultOptions;
    @NotNull private final NodeJsInterpreterField myNodeInterpreterTextField;
    @NotNull private final JPanel myWrapperPanel;
    @NotNull private final TypeScriptExternalSettingsPanel myExternalSettingsPanel;
    @NotNull private JCheckBox myRecompileOnChanges;
    @NotNull private final TypeScriptNodePackageWrapper myTypeScriptNodePackageWrapper;
    @NotNull private final JBCheckBox myUseService;
    @NotNull private final JBCheckBox myShowProjectErrors;
    @NotNull private final JBCheckBox myShowSuggestions;
    @NotNull private final JPanel myCmdWarningPanel;

    private UIHolder() {
      FormBuilder mainFormBuilder = FormBuilder.createFormBuilder();

      // The interpreter field is created before the package wrapper, which is constructed with it.
      myNodeInterpreterTextField = new NodeJsInterpreterField(myProject);
      myNodeInterpreterTextField.setInterpreterRef(NodeJsInterpreterRef.createProjectRef());
      mainFormBuilder.addLabeledComponent(NodeJsInterpreterField.getLabelTextForComponent(), myNodeInterpreterTextField);

      myTypeScriptNodePackageWrapper = new TypeScriptNodePackageWrapper(myProject, myNodeInterpreterTextField, myServiceSettings);
      mainFormBuilder.addLabeledComponent(JavaScriptBundle.message("typescript.compiler.configurable.options.version"),
                                          myTypeScriptNodePackageWrapper.getField());


      myUseService = new JBCheckBox(JavaScriptBundle.message("typescript.use.service.configurable.options.enable"));
      myUseService.setBorder(JBUI.Borders.empty());

      FormBuilder serviceNestedOptionsBuilder = FormBuilder.createFormBuilder();
      myShowProjectErrors = new JBCheckBox(JavaScriptBundle.message("status.text.javascript.language.service.default.project.errors"));
      myShowProjectErrors.setBorder(JBUI.Borders.empty());
      serviceNestedOptionsBuilder.addComponent(myShowProjectErrors);
      myShowSuggestions = new JBCheckBox(JavaScriptBundle.message("status.text.javascript.language.service.suggestions"));
      myShowSuggestions.setBorder(JBUI.Borders.empty());
      serviceNestedOptionsBuilder.addComponent(myShowSuggestions);
      // The external panel appends its rows to the nested builder, so they sit below the two
      // checkboxes and above the recompile checkbox.
      myExternalSettingsPanel = new TypeScriptExternalSettingsPanel(TypeScriptCompilerSettingsTracker.getAdditionalSettings(myProject),
                                                                    serviceNestedOptionsBuilder);

      appendScopeAndRecompileOnChanges(serviceNestedOptionsBuilder);

      myDefaultOptions = new JBTextField();
      LabeledComponent<JBTextField> defaultOptionsComponent = LabeledComponent.create(myDefaultOptions,
                                                                                      JavaScriptBundle.message(
                                                                                        "typescript.compiler.configurable.options.command.line"),
                                                                                      BorderLayout.WEST);

      serviceNestedOptionsBuilder.addComponent(defaultOptionsComponent);

      myCmdWarningPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      JLabel warningIcon = new JLabel();
      warningIcon.setIcon(AllIcons.General.Warning);
      myCmdWarningPanel.add(warningIcon);
      myCmdWarningPanel.add(Box.createRigidArea(new JBDimension(5, 0)));
      myCmdWarningPanel.add(new JBLabel(JavaScriptBundle.message("typescript.compiler.configurable.options.command.line.localeNotSupportedForBundled")));
      // Starts hidden; only validateCmd makes it visible.
      myCmdWarningPanel.setVisible(false);
      addCmdValidation();
      serviceNestedOptionsBuilder.addComponent(myCmdWarningPanel);
      // Must exist before updateVisibility runs at the end of this constructor, since that method
      // calls into it.
      myDeprecatedSettingsPanel = new TypeScriptDeprecatedSettingsPanel(myProject, myServiceSettings);
      myDeprecatedSettingsPanel.buildUIFor(serviceNestedOptionsBuilder);

      myServiceRelatedOptions = serviceNestedOptionsBuilder.getPanel();
      // The 25-pixel left inset indents the nested options under the use-service checkbox.
      myServiceRelatedOptions.setBorder(JBUI.Borders.emptyLeft(25));
      JPanel compilerOptionsWrapper = new JPanel(new BorderLayout());
      compilerOptionsWrapper.add(myServiceRelatedOptions, BorderLayout.NORTH);

      myUseService.addChangeListener(e -> updateVisibility());

      mainFormBuilder.addComponent(myUseService);
      mainFormBuilder.addComponent(compilerOptionsWrapper);

      myWrapperPanel = new JPanel(new BorderLayout());
      myWrapperPanel.add(mainFormBuilder.getPanel(), BorderLayout.NORTH);

      // Syncs the enabled state with the checkbox's initial value before any reset has run.
      updateVisibility();
    }

    private void updateVisibility() {
      boolean isServiceEnabled = myUseService.isSelected();
      // Recursive enabling turns every nested widget on or off with the checkbox, while the
      // deprecated panel receives the opposite flag.
      UIUtil.setEnabled(myServiceRelatedOptions, isServiceEnabled, true);
      myDeprecatedSettingsPanel.updateUI(!isServiceEnabled);
    }

    /**
     * Both inputs that decide the warning, the package selection and the options text, trigger
     * validateCmd, so the warning follows either change.
     */
    private void addCmdValidation() {
      myTypeScriptNodePackageWrapper.getField().addSelectionListener(pack -> {
        validateCmd();
      });
      myDefaultOptions.getDocument().addDocumentListener(new DocumentListener() {
        @Override
        public void insertUpdate(DocumentEvent e) {
          validateCmd();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
          validateCmd();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
          validateCmd();
        }
      });
    }

    /**
     * Shows the warning only when the bundled package is selected and the parsed options contain
     * the exact token --locale. For example "--locale de" parses to the two tokens --locale and
     * de, which matches, while "--locale=de" stays one token and does not match; blank text
     * short-circuits before parsing.
     */
    private void validateCmd() {
      String text = myDefaultOptions.getText();
      // the bundled package does not support the --locale option
      myCmdWarningPanel
        .setVisible((myTypeScriptNodePackageWrapper.getField().getSelected().isBundled()
                     && !StringUtil.isEmptyOrSpaces(text) && ParametersListUtil.parse(text).contains("--locale")));
    }

    private void appendScopeAndRecompileOnChanges(@NotNull FormBuilder builder) {
      myRecompileOnChanges = new JCheckBox(JavaScriptBundle.message("typescript.compiler.configurable.options.track.file.system"));
      myRecompileOnChanges.setBorder(JBUI.Borders.empty());

      builder.addComponent(myRecompileOnChanges);
    }

    /**
     * Pushes each widget's value into the settings object, then lets the package wrapper, the
     * external panel and the deprecated panel store their own parts; the use-service flag is
     * written after the wrapper and the external panel.
     */
    private void apply() throws ConfigurationException {
      myServiceSettings.setDefaultServiceOptions(myDefaultOptions.getText());
      myServiceSettings.setNodeInterpreterRefName(getNodeInterpreterRefNameForStore());
      myServiceSettings.setShowAllProjectErrors(myShowProjectErrors.isSelected());
      myServiceSettings.setShowSuggestions(myShowSuggestions.isSelected());
      myServiceSettings.setRecompileOnChanges(myRecompileOnChanges.isSelected());
      myTypeScriptNodePackageWrapper.apply();

      myExternalSettingsPanel.apply();

      myServiceSettings.setUseService(myUseService.isSelected());

      myDeprecatedSettingsPanel.apply();
    }

    /**
     * Loads every widget from the stored settings, including delegate panels.
     */
    private void reset() {
      myDefaultOptions.setText(myServiceSettings.getDefaultServiceOptions());
      setNodeInterpreterField(myNodeInterpreterTextField);
      myShowProjectErrors.setSelected(myServiceSettings.isShowAllProjectErrors());
      myShowSuggestions.setSelected(myServiceSettings.isShowSuggestions());
      myDeprecatedSettingsPanel.reset();
      myDefaultOptions.setText(myServiceSettings.getDefaultServiceOptions());
      myRecompileOnChanges.setSelected(myServiceSettings.isRecompileOnChanges());
      myTypeScriptNodePackageWrapper.reset();

      myUseService.setSelected(myServiceSettings.useService());

      myExternalSettingsPanel.reset();

      // Called explicitly because setSelected may leave the selection unchanged, in which case the
      // change listener may not update the nested panel's state.
      updateVisibility();
    }

    /**
     * Delegate panels are checked first; then each widget is compared with its stored value.
     */
    private boolean isModified() {
      if (myDeprecatedSettingsPanel.isModified()) return true;

      if (myExternalSettingsPanel.isModified()) return true;

      return myUseService.isSelected() != myServiceSettings.useService() ||
             (myShowProjectErrors.isSelected() != myServiceSettings.isShowAllProjectErrors()) ||
             (myShowSuggestions.isSelected() != myServiceSettings.isShowSuggestions()) ||
             (myRecompileOnChanges.isSelected() != myServiceSettings.isRecompileOnChanges()) ||
             myTypeScriptNodePackageWrapper.isModified() ||
             !StringUtil.equals(StringUtil.nullize(myDefaultOptions.getText()), myServiceSettings.getDefaultServiceOptions()) ||
          !StringUtil.equals(StringUtil.nullize(getNodeInterpreterRefNameForStore()), myServiceSettings.getNodeInterpreterRefName());
    }

    private void setNodeInterpreterField(@NotNull NodeJsInterpreterField field) {
      // A null stored name is handed to NodeJsInterpreterRef.create as is.
      field.setInterpreterRef(NodeJsInterpreterRef.create(myServiceSettings.getNodeInterpreterRefName()));
    }

    /**
     * Returns null when the project interpreter reference is chosen, so that choice is stored as
     * null rather than as a reference name.
     */
    @Nullable
    private String getNodeInterpreterRefNameForStore() {
      NodeJsInterpreterRef ref = myNodeInterpreterTextField.getInterpreterRef();
      return ref.isProjectRef() ? null : ref.getReferenceName();
    }

    /**
     * Only the deprecated panel is released here; the other widgets are left to garbage
     * collection.
     */
    public void dispose() {
      if (myDeprecatedSettingsPanel != null) {
        myDeprecatedSettingsPanel.dispose();
      }
    }
  }

  public TypeScriptConfigurable(@NotNull Project project) {
    myProject = project;
    myServiceSettings = TypeScriptCompilerSettings.getSettings(myProject);
  }

  @NotNull
  @Override
  public String getId() {
    return TYPESCRIPT_CONFIG_ID;
  }

  @Nls
  @Override
  public String getDisplayName() {
    return JavaScriptBundle.message("typescript.compiler.configurable.name");
  }

  @Nullable
  @Override
  public String getHelpTopic() {
    return "reference.settings.typescript";
  }

  @Nullable
  @Override
  public JComponent createComponent() {
    // Builds the holder once; later calls return the same panel until disposeUIResources clears
    // it.
    if (myUIHolder == null) {
      myUIHolder = new UIHolder();
    }
    return myUIHolder.myWrapperPanel;
  }

  @Override
  public void apply() throws ConfigurationException {
    // With no UI created there is nothing to copy into the settings.
    if (myUIHolder == null) return;

    // The default project only stores values: no write action, no service restart, and the early
    // return skips the notification refresh.
    if (myProject.isDefault()) {
      myUIHolder.apply();
      return;
    }
    else {
      // Storing the settings and restarting the services both run inside one write action.
      WriteAction.run(() -> {
        myUIHolder.apply();
        TypeScriptService.restartServices(myProject);
      });
    }
    // Runs later on the UI thread; the project's disposed condition drops the task, and the check
    // inside guards a project disposed in between.
    ApplicationManager.getApplication().invokeLater(() -> {
      if (myProject.isDisposed()) return;
      EditorNotifications.getInstance(myProject).updateAllNotifications();
    }, myProject.getDisposed());
  }

  @Override
  public void reset() {
    if (myUIHolder == null) return;

    myUIHolder.reset();
  }

  @Override
  public boolean isModified() {
    // Without a UI there is nothing the user could have changed.
    if (myUIHolder == null) return false;

    return myUIHolder.isModified();
  }

  @Override
  public void disposeUIResources() {
    // The volatile field is read once into a local, then cleared before dispose, so other methods
    // see null instead of a holder being torn down.
    UIHolder holder = myUIHolder;
    if (holder == null) return;

    myUIHolder = null;
    holder.dispose();
  }
}
