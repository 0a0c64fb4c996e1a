/*
 * Connects a package field on the settings page to the stored choice of TypeScript package.
 * createDescriptor builds the descriptor that marks the package in the default service folder as
 * bundled. reset and isModified read the stored path, and apply turns the field's selection back
 * into a version type and a folder. getPackageFromSettings resolves the stored choice to a package
 * for callers outside the page.
 */
package com.intellij.lang.typescript.compiler.ui;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterField;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageDescriptor;
import com.intellij.javascript.nodejs.util.NodePackageField;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The typescript package the service runs: the bundled one, or the one chosen for the project. An instance is the
 * package field of the TypeScript settings page.
 */
public final class TypeScriptNodePackageWrapper {
  private static final String TYPESCRIPT_PACKAGE = "typescript";

  @NotNull private final TypeScriptCompilerSettings mySettings;
  @NotNull private final NodePackageField myField;

  public TypeScriptNodePackageWrapper(@NotNull Project project,
                                      @NotNull NodeJsInterpreterField interpreterField,
                                      @NotNull TypeScriptCompilerSettings settings) {
    mySettings = settings;
    myField = new NodePackageField(interpreterField, createDescriptor(project, settings), () -> null);
  }

  @NotNull
  public static NodePackageDescriptor createDescriptor(@NotNull Project project, @NotNull TypeScriptCompilerSettings settings) {
    return new NodePackageDescriptor(TYPESCRIPT_PACKAGE) {
      @Override
      public @NotNull NodePackage createPackage(@NotNull String path) {
        // the package in the service folder is the bundled one
        if (FileUtil.pathsEqual(path, settings.getDefaultTypeScriptServiceDirectory())) return new BundledTypeScriptPackage(path);
        return super.createPackage(path);
      }
    };
  }

  /**
   * EMBEDDED: the package in the service folder; SERVICE_DIRECTORY: the package chosen on the settings page, else the
   * project's own typescript dependency, else the package in the service folder.
   */
  @NotNull
  public static NodePackage getPackageFromSettings(@NotNull Project project,
                                                   @NotNull NodePackageDescriptor descriptor,
                                                   @NotNull TypeScriptCompilerSettings settings,
                                                   @Nullable NodeJsInterpreter interpreter) {
    if (settings.getVersionType() == TypeScriptCompilerSettings.TypeScriptCompilerVersionType.SERVICE_DIRECTORY) {
      // A stored folder is used even when the project also has its own typescript dependency.
      if (settings.getTypeScriptServiceDirectory() != null) return descriptor.createPackage(settings.getTypeScriptServiceDirectory());
      NodePackage dependency = descriptor.findFirstDirectDependencyPackage(project, interpreter, null);
      // An empty path means no direct dependency was found, so the lookup falls through to the
      // default folder below.
      if (!dependency.getSystemIndependentPath().isEmpty()) return dependency;
    }
    return descriptor.createPackage(settings.getDefaultTypeScriptServiceDirectory());
  }

  @NotNull
  public NodePackageField getField() {
    return myField;
  }

  /**
   * The bundled package selects EMBEDDED; any other keeps the folder typed (none: the project's own dependency).
   */
  public void apply() {
    // The choice rests on the selected package, not the text: the package created for the default
    // service folder stores EMBEDDED and clears any stored folder.
    if (myField.getSelected().isBundled()) {
      mySettings.setVersionType(TypeScriptCompilerSettings.TypeScriptCompilerVersionType.EMBEDDED);
      mySettings.setTypeScriptServiceDirectory(null);
    }
    else {
      mySettings.setVersionType(TypeScriptCompilerSettings.TypeScriptCompilerVersionType.SERVICE_DIRECTORY);
      // The text is trimmed, and an empty field is stored as null.
      mySettings.setTypeScriptServiceDirectory(StringUtil.nullize(myField.getText().trim()));
    }
  }

  public void reset() {
    // With EMBEDDED stored, the field shows the default service folder, so a bundled choice
    // reappears as that folder's path.
    myField.setText(StringUtil.notNullize(getStoredPath()));
  }

  public boolean isModified() {
    // Paths are compared with pathsEqual, not plain string equality; with EMBEDDED stored and the
    // field still showing the default folder, nothing counts as modified.
    return !FileUtil.pathsEqual(StringUtil.nullize(myField.getText().trim()), getStoredPath());
  }

  @Nullable
  private String getStoredPath() {
    // Gives the path the field should show for the stored settings: the default folder for
    // EMBEDDED, otherwise the stored folder, which may be null.
    if (mySettings.getVersionType() == TypeScriptCompilerSettings.TypeScriptCompilerVersionType.EMBEDDED) {
      return mySettings.getDefaultTypeScriptServiceDirectory();
    }
    return mySettings.getTypeScriptServiceDirectory();
  }

  /**
   * The package that createDescriptor returns for the default service folder; its isBundled value
   * of true is what apply checks.
   */
  private static final class BundledTypeScriptPackage extends NodePackage {
    private BundledTypeScriptPackage(@NotNull String path) {
      super(path);
    }

    @Override
    public boolean isBundled() {
      return true;
    }
  }
}
