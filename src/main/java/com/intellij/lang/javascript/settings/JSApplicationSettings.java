/*
 * Keeps the JavaScript and TypeScript completion and auto-import options in two stores. The
 * application-wide flags live in the State bean, which the platform saves and restores through
 * getState and loadState. The per-project auto-import options are read and written as project
 * properties under fixed keys. The Effective methods AND the language's application switch with
 * the project option, so callers that act on a setting get both at once. Each project option
 * passes the same default to its read and to its write, so storing the default value clears the
 * entry and a later read gives that default back.
 */
package com.intellij.lang.javascript.settings;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * JavaScript and TypeScript completion and auto-import settings. The switches are application-wide; the auto-import
 * details (on completion, popup, unambiguous imports on the fly) are kept per project, and take effect only while the
 * language's auto-import switch is on.
 */
@State(name = "JSApplicationSettings", storages = @Storage("javascript.settings.xml"))
public final class JSApplicationSettings implements PersistentStateComponent<JSApplicationSettings.State> {
  /**
   * Keys of the per-project options; renaming one loses the values already stored under the old
   * key.
   */
  private static final String JS_IMPORT_COMPLETION = "javascript.auto.import.completion";
  private static final String JS_IMPORT_POPUP = "javascript.auto.import.popup";
  private static final String JS_UNAMBIGUOUS_IMPORTS = "javascript.auto.import.unambiguous.on.the.fly";
  private static final String TS_IMPORT_COMPLETION = "typescript.auto.import.completion";
  private static final String TS_IMPORT_POPUP = "typescript.auto.import.popup";
  private static final String TS_UNAMBIGUOUS_IMPORTS = "typescript.auto.import.unambiguous.on.the.fly";

  public enum VariableCompletionKind {
    NAMES_ONLY,
    TYPES_FOR_PARAMS
  }

  /**
   * The public fields are what the platform writes to javascript.settings.xml and reads back;
   * their initializers are the values used before anything is stored.
   */
  public static final class State {
    public boolean useJavaScriptAutoImport = true;
    public boolean useTypeScriptAutoImport = true;
    public boolean useOverridesCompletion = true;
    public boolean onlyTypeBasedCompletion = false;
    public boolean optChainCompletion = true;
    public boolean useFieldNamesCompletion = true;
    public boolean useVarNamesCompletion = true;
    public VariableCompletionKind variableCompletionKind = VariableCompletionKind.TYPES_FOR_PARAMS;
  }

  /**
   * Replaced as a whole by loadState, so no code should keep a reference to an older State; the
   * setters write into whichever instance is current.
   */
  private State myState = new State();

  /**
   * One application-level instance is shared by every project, which is why the project options
   * take the Project as an argument.
   */
  public static @NotNull JSApplicationSettings getInstance() {
    return ApplicationManager.getApplication().getService(JSApplicationSettings.class);
  }

  @Override
  public @NotNull State getState() {
    // Returns the live object, not a copy, so the platform saves whatever the setters have
    // written.
    return myState;
  }

  @Override
  public void loadState(@NotNull State state) {
    // Adopts the deserialized bean itself as the current state.
    myState = state;
  }

  public boolean isUseJavaScriptAutoImport() {
    return myState.useJavaScriptAutoImport;
  }

  public void setUseJavaScriptAutoImport(boolean value) {
    myState.useJavaScriptAutoImport = value;
  }

  public boolean isUseTypeScriptAutoImport() {
    return myState.useTypeScriptAutoImport;
  }

  public void setUseTypeScriptAutoImport(boolean value) {
    myState.useTypeScriptAutoImport = value;
  }

  public boolean isUseOverridesCompletion() {
    return myState.useOverridesCompletion;
  }

  public void setUseOverridesCompletion(boolean value) {
    myState.useOverridesCompletion = value;
  }

  public boolean isOnlyTypeBasedCompletion() {
    return myState.onlyTypeBasedCompletion;
  }

  public void setOnlyTypeBasedCompletion(boolean value) {
    myState.onlyTypeBasedCompletion = value;
  }

  public boolean isOptChainCompletion() {
    return myState.optChainCompletion;
  }

  public void setOptChainCompletion(boolean value) {
    myState.optChainCompletion = value;
  }

  public boolean isUseFieldNamesCompletion() {
    return myState.useFieldNamesCompletion;
  }

  public void setUseFieldNamesCompletion(boolean value) {
    myState.useFieldNamesCompletion = value;
  }

  public boolean isUseVarNamesCompletion() {
    return myState.useVarNamesCompletion;
  }

  public void setUseVarNamesCompletion(boolean value) {
    myState.useVarNamesCompletion = value;
  }

  public @NotNull VariableCompletionKind getVariableCompletionKind() {
    return myState.variableCompletionKind;
  }

  public void setVariableCompletionKind(@NotNull VariableCompletionKind kind) {
    myState.variableCompletionKind = kind;
  }

  public boolean hasJSImportCompletion(@NotNull Project project) {
    // Gives true when the project has no stored value.
    return PropertiesComponent.getInstance(project).getBoolean(JS_IMPORT_COMPLETION, true);
  }

  public void setJSImportCompletion(@NotNull Project project, boolean value) {
    // Because the default passed here matches the read, setting true removes the key instead of
    // storing it.
    PropertiesComponent.getInstance(project).setValue(JS_IMPORT_COMPLETION, value, true);
  }

  public boolean showJSImportPopup(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getBoolean(JS_IMPORT_POPUP, true);
  }

  public void setShowJSImportPopup(@NotNull Project project, boolean value) {
    PropertiesComponent.getInstance(project).setValue(JS_IMPORT_POPUP, value, true);
  }

  public boolean hasJSUnambiguousImportsOnTheFly(@NotNull Project project) {
    // Unlike completion and the popup, this option defaults to false, so unambiguous imports are
    // added on the fly only after the project turns them on.
    return PropertiesComponent.getInstance(project).getBoolean(JS_UNAMBIGUOUS_IMPORTS, false);
  }

  public boolean hasTSImportCompletion(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getBoolean(TS_IMPORT_COMPLETION, true);
  }

  public void setTSImportCompletion(@NotNull Project project, boolean value) {
    PropertiesComponent.getInstance(project).setValue(TS_IMPORT_COMPLETION, value, true);
  }

  public boolean showTSImportPopup(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getBoolean(TS_IMPORT_POPUP, true);
  }

  public void setShowTSImportPopup(@NotNull Project project, boolean value) {
    PropertiesComponent.getInstance(project).setValue(TS_IMPORT_POPUP, value, true);
  }

  public boolean hasTSUnambiguousImportsOnTheFly(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getBoolean(TS_UNAMBIGUOUS_IMPORTS, false);
  }

  public void setTSAddUnambiguousImportsOnTheFly(@NotNull Project project, boolean value) {
    // The default false matches the read in hasTSUnambiguousImportsOnTheFly, so clearing and
    // reading back agree.
    PropertiesComponent.getInstance(project).setValue(TS_UNAMBIGUOUS_IMPORTS, value, false);
  }

  public boolean hasJSImportCompletionEffective(@NotNull Project project) {
    // Example: with the JavaScript switch off this is false, whatever the project stores; with the
    // switch on, a project with no stored value gives true.
    return isUseJavaScriptAutoImport() && hasJSImportCompletion(project);
  }

  public boolean showJSImportPopupEffective(@NotNull Project project) {
    return isUseJavaScriptAutoImport() && showJSImportPopup(project);
  }

  public boolean hasJSUnambiguousImportsOnTheFlyEffective(@NotNull Project project) {
    // True only when the JavaScript switch is on and the project has enabled the option, because
    // the project default is false.
    return isUseJavaScriptAutoImport() && hasJSUnambiguousImportsOnTheFly(project);
  }

  public boolean hasTSImportCompletionEffective(@NotNull Project project) {
    // Same rule as the JavaScript variant but gated by the TypeScript switch, so turning one
    // language off leaves the other's imports working.
    return isUseTypeScriptAutoImport() && hasTSImportCompletion(project);
  }

  public boolean showTSImportPopupEffective(@NotNull Project project) {
    return isUseTypeScriptAutoImport() && showTSImportPopup(project);
  }

  public boolean hasTSUnambiguousImportsOnTheFlyEffective(@NotNull Project project) {
    return isUseTypeScriptAutoImport() && hasTSUnambiguousImportsOnTheFly(project);
  }
}
