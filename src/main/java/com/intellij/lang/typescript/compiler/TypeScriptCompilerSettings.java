/*
 * A project service that saves TypeScript service settings through the platform's
 * PersistentStateComponent. The platform reads and writes one mutable state bean, and every getter
 * and setter here goes straight to a field of that bean, so a value set through a setter is the
 * value that gets saved. loadState swaps in the loaded bean whole. Static helpers answer questions
 * that need no state: which file types are accepted, where a package's service files live, and
 * whether the tool window registry flag is on.
 */
package com.intellij.lang.typescript.compiler;

import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.TypeScriptJSXFileType;
import com.intellij.lang.javascript.psi.util.JSPluginPathManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Project-level TypeScript language service settings stored in typescript-compiler.xml: whether the service runs,
 * its node interpreter and default options, project errors, suggestions, recompiling on changes, and the deprecated
 * output settings (main file, out directory, source maps).
 */
@State(
  name = "TypeScriptCompiler",
  storages = @Storage("typescript-compiler.xml")
)
public final class TypeScriptCompilerSettings implements PersistentStateComponent<TypeScriptCompilerSettings.TypeScriptCompilerState> {
  /**
   * The files that mark a folder as the lib folder of a typescript package.
   */
  public static final String[] TYPESCRIPT_SERVICE_FILES = {"tsserver.js", "tsserverlibrary.js", "typescript.js"};

  /**
   * EMBEDDED: the service bundled with the IDE; SERVICE_DIRECTORY: the typescript package chosen for the project.
   */
  public enum TypeScriptCompilerVersionType {
    EMBEDDED, SERVICE_DIRECTORY
  }

  /**
   * Serialized state bean; the defaults hold until a saved state is loaded.
   */
  public static final class TypeScriptCompilerState {
    /**
     * The bean's public fields are what the platform XML serializer reads and writes. Renaming a
     * field changes its stored name, so a value saved under the old name is no longer read.
     */
    public boolean useService = true;
    public @Nullable String nodeInterpreterRefName;
    public @Nullable String defaultServiceOptions;
    public boolean showAllProjectErrors = true;
    public boolean showSuggestions = true;
    /**
     * False by default, unlike most of the flags above and below it.
     */
    public boolean recompileOnChanges;
    public boolean useServiceCompletion = true;
    public boolean useServiceParameterInfo = true;
    public boolean useServiceQuickNavigate = true;
    /**
     * Like the completion, parameter info and quick navigate flags above, this has a getter below
     * but no setter, so it changes only when a saved state is loaded.
     */
    public boolean useSingleInferredProject = true;
    public boolean useServiceForProjectsWithoutConfig;
    /**
     * Defaults to SERVICE_DIRECTORY rather than EMBEDDED, paired with typeScriptServiceDirectory,
     * which starts as null.
     */
    public @NotNull TypeScriptCompilerVersionType versionType = TypeScriptCompilerVersionType.SERVICE_DIRECTORY;
    public @Nullable String typeScriptServiceDirectory;
    /**
     * This flag and useServiceForProjectsWithoutConfig also have only getters. The five output
     * fields after this one have both getters and setters.
     */
    public boolean useDeprecatedSettings;
    public boolean useMainFile;
    public @Nullable String mainFilePath;
    public boolean hasOutDirectory;
    public @Nullable String outDirectory;
    public boolean generateSourceMap;
  }

  /**
   * loadState replaces this field rather than changing it, so a bean taken from getState before a
   * load is no longer the one saved afterwards.
   */
  private TypeScriptCompilerState myState = new TypeScriptCompilerState();

  public static @NotNull TypeScriptCompilerSettings getSettings(@NotNull Project project) {
    // One instance per project, taken from the platform's service container.
    return project.getService(TypeScriptCompilerSettings.class);
  }

  public static boolean acceptFileType(@Nullable FileType type) {
    // Compared by identity with the two file type singletons, plain TypeScript and its JSX form; a
    // null type gives false.
    return type == TypeScriptFileType.INSTANCE || type == TypeScriptJSXFileType.INSTANCE;
  }

  /**
   * The service path for a typescript package folder: its lib folder, with the separators of this system.
   */
  public static @NotNull String getOSDependTypeScriptServicesPathByDirectory(@NotNull String directory) {
    // Example: pkg/typescript gives pkg/typescript/lib, with backslashes instead of forward
    // slashes on Windows.
    return FileUtil.toSystemDependentName(directory + "/lib");
  }

  public static boolean isTypeScriptToolWindowEnable() {
    // The registry key is read on each call rather than cached; when the key is not defined the
    // answer is false.
    return Registry.is("typescript.service.tool.window", false);
  }

  @Override
  public @NotNull TypeScriptCompilerState getState() {
    // Returns the live bean, not a copy, so the platform saves whatever the setters last wrote.
    return myState;
  }

  @Override
  public void loadState(@NotNull TypeScriptCompilerState state) {
    // The loaded bean becomes the state as a whole; nothing from the old bean is merged in.
    myState = state;
  }

  /**
   * The typescript package bundled in the service folder ({@code jsLanguageServicesImpl/external/typescript}).
   */
  public @NotNull String getDefaultTypeScriptServiceDirectory() {
    try {
      return new File(JSPluginPathManager.getPluginResourceOrSource(TypeScriptCompilerSettings.class, "jsLanguageServicesImpl", null),
                      "external/typescript").getPath();
    }
    catch (IOException e) {
      // The checked IOException is rethrown unchecked, so a failure to resolve the plugin folder
      // reaches whoever called this getter.
      throw new RuntimeException(e);
    }
  }

  public @NotNull TypeScriptCompilerVersionType getVersionType() {
    return myState.versionType;
  }

  public void setVersionType(@NotNull TypeScriptCompilerVersionType versionType) {
    myState.versionType = versionType;
  }

  /**
   * The typescript package folder chosen on the settings page; null for the project's own typescript dependency.
   */
  public @Nullable String getTypeScriptServiceDirectory() {
    return myState.typeScriptServiceDirectory;
  }

  public void setTypeScriptServiceDirectory(@Nullable String typeScriptServiceDirectory) {
    myState.typeScriptServiceDirectory = typeScriptServiceDirectory;
  }

  /**
   * Read by the language service annotator checker provider: while this is true, the IDE's own
   * TypeScript errors are skipped and its type checker is replaced by an empty one.
   */
  public boolean useService() {
    return myState.useService;
  }

  public void setUseService(boolean useService) {
    myState.useService = useService;
  }

  public @Nullable String getNodeInterpreterRefName() {
    return myState.nodeInterpreterRefName;
  }

  public void setNodeInterpreterRefName(@Nullable String nodeInterpreterRefName) {
    myState.nodeInterpreterRefName = nodeInterpreterRefName;
  }

  public @Nullable String getDefaultServiceOptions() {
    return myState.defaultServiceOptions;
  }

  public void setDefaultServiceOptions(@Nullable String defaultServiceOptions) {
    myState.defaultServiceOptions = defaultServiceOptions;
  }

  public boolean isShowAllProjectErrors() {
    return myState.showAllProjectErrors;
  }

  public void setShowAllProjectErrors(boolean showAllProjectErrors) {
    myState.showAllProjectErrors = showAllProjectErrors;
  }

  public boolean isShowSuggestions() {
    return myState.showSuggestions;
  }

  public void setShowSuggestions(boolean showSuggestions) {
    myState.showSuggestions = showSuggestions;
  }

  public boolean isRecompileOnChanges() {
    return myState.recompileOnChanges;
  }

  public void setRecompileOnChanges(boolean recompileOnChanges) {
    myState.recompileOnChanges = recompileOnChanges;
  }

  public boolean isUseServiceCompletion() {
    return myState.useServiceCompletion;
  }

  public boolean isUseServiceParameterInfo() {
    return myState.useServiceParameterInfo;
  }

  public boolean isUseServiceQuickNavigate() {
    return myState.useServiceQuickNavigate;
  }

  public boolean isUseSingleInferredProject() {
    return myState.useSingleInferredProject;
  }

  public boolean useServiceForProjectsWithoutConfig() {
    return myState.useServiceForProjectsWithoutConfig;
  }

  public boolean useDeprecatedSettings() {
    return myState.useDeprecatedSettings;
  }

  public boolean useMainFile() {
    return myState.useMainFile;
  }

  public @Nullable String getMainFilePath() {
    return myState.mainFilePath;
  }

  public boolean isHasOutDirectory() {
    return myState.hasOutDirectory;
  }

  public @Nullable String getOutDirectory() {
    return myState.outDirectory;
  }

  public boolean isGenerateSourceMap() {
    return myState.generateSourceMap;
  }

  public void setUseMainFile(boolean useMainFile) {
    myState.useMainFile = useMainFile;
  }

  public void setMainFilePath(@Nullable String mainFilePath) {
    myState.mainFilePath = mainFilePath;
  }

  public void setHasOutDirectory(boolean hasOutDirectory) {
    myState.hasOutDirectory = hasOutDirectory;
  }

  public void setOutDirectory(@Nullable String outDirectory) {
    myState.outDirectory = outDirectory;
  }

  public void setGenerateSourceMap(boolean generateSourceMap) {
    myState.generateSourceMap = generateSourceMap;
  }
}
