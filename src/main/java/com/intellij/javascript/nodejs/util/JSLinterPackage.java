/*
 * Keeps the linter package chosen for one project and package name, stored as a string in the
 * project's PropertiesComponent. The constructor sets only an in-memory default; readOrDetect
 * loads the stored choice or detects one, and force both persists a ref and makes it current.
 * Detection is tracked by a separate per-package boolean. Once that flag is set in a non-default
 * project, a stored non-blank path is trusted instead of being detected again.
 */
package com.intellij.javascript.nodejs.util;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.lang.javascript.linter.AutodetectLinterPackage;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public class JSLinterPackage {

  /**
   * The selected-package and detected-flag keys are both built as prefix plus package name, so
   * each package name has its own pair of settings.
   */
  private static final String PACKAGE = "node.js.selected.package.";
  /**
   * This marker is stored in place of an identifier, because the autodetect ref is recognized by
   * identity rather than by a path.
   */
  private static final String AUTODETECT_STORED_VALUE = "(autodetect)";
  private static final String PACKAGE_DETECTED = "node.js.detected.package.";

  @TestOnly
  public static final Key<String> TEST_DEFAULT_NPM_PACKAGE = Key.create("JavaScript.Npm.Default.Npm.Package");

  @NotNull private final PropertiesComponent myPropertiesComponent;
  @NotNull private final Project myProject;
  @NotNull private final String myPackageName;
  private final boolean mySupportsAutodetect;
  private final NodePackageDescriptor myPackageDescriptor;
  @NotNull private final String myPackageKey;

  @NotNull private NodePackageRef myNodePackage;

  public JSLinterPackage(@NotNull Project project,
                         @NotNull String packageName) {
    this(project, packageName, false);
  }

  public JSLinterPackage(@NotNull Project project,
                         @NotNull String packageName,
                         boolean supportsAutodetect) {
    myProject = project;
    myPackageName = packageName;
    myPropertiesComponent = PropertiesComponent.getInstance(myProject);
    myPackageKey = PACKAGE + myPackageName;
    mySupportsAutodetect = supportsAutodetect;
    myPackageDescriptor = new NodePackageDescriptor(packageName);
    // Until readOrDetect or force runs, the package is either the autodetect singleton or a
    // package with an empty path.
    myNodePackage = supportsAutodetect
                    ? AutodetectLinterPackage.INSTANCE
                    : NodePackageRef.create(myPackageDescriptor.createPackage(""));
  }

  @SuppressWarnings("unused")
  @Deprecated(forRemoval = true)
  public void force(@Nullable NodeJsInterpreterRef interpreterRef, @NotNull NodePackage nodePackage) {
    // The interpreter ref is ignored; the package is stored the same way as in the single-argument
    // force.
    force(NodePackageRef.create(nodePackage));
  }

  @SuppressWarnings("unused")
  @Deprecated(forRemoval = true)
  public void force(@Nullable NodeJsInterpreterRef interpreterRef, @NotNull NodePackageRef nodePackageRef) {
    force(nodePackageRef);
  }

  public void force(@NotNull NodePackageRef nodePackageRef) {
    // The reference comparison matches only the autodetect singleton; every other ref is persisted
    // by its identifier.
    String value = nodePackageRef == AutodetectLinterPackage.INSTANCE ? AUTODETECT_STORED_VALUE : nodePackageRef.getIdentifier();
    myPropertiesComponent.setValue(myPackageKey, value);
    myNodePackage = nodePackageRef;
  }

  public void readOrDetect() {
    force(readOrDetectPackage());
  }

  @NotNull
  public NodeJsInterpreterRef getInterpreter() {
    // Always the project's interpreter ref, whatever package is selected.
    return NodeJsInterpreterRef.createProjectRef();
  }

  @NotNull
  public NodePackageRef getPackage() {
    return myNodePackage;
  }

  @NotNull
  private NodePackageRef readOrDetectPackage() {
    String value = myPropertiesComponent.getValue(myPackageKey, "");
    if (StringUtil.equals(value, AUTODETECT_STORED_VALUE)) {
      return AutodetectLinterPackage.INSTANCE;
    }

    final boolean detected = myPropertiesComponent.getBoolean(PACKAGE_DETECTED + myPackageName);
    // In a non-default project, a stored path is honored only after detection has run once; for
    // example, a stored path with the flag unset falls through to detection below.
    if (!StringUtil.isEmptyOrSpaces(value) && (myProject.isDefault() || detected)) {
      return NodePackageRef.create(myPackageDescriptor.createPackage(value));
    }

    if (mySupportsAutodetect) {
      if (!myProject.isDefault()) {
        // The default project never sets the flag, because it already trusts any stored non-blank
        // value above.
        myPropertiesComponent.setValue(PACKAGE_DETECTED + myPackageName, true);
      }
      return AutodetectLinterPackage.INSTANCE;
    }

    // The fallback order is an unambiguous project dependency, then the default package, then a
    // package built from the stored value, which may be blank.
    NodePackage detectedPackage = myPackageDescriptor.findUnambiguousDependencyPackage(myProject);

    if (detectedPackage == null) {
      detectedPackage = findDefaultPackage();
    }

    if (detectedPackage == null) {
      detectedPackage = myPackageDescriptor.createPackage(value);
    }

    if (!myProject.isDefault()) {
      myPropertiesComponent.setValue(PACKAGE_DETECTED + myPackageName, true);
    }
    return NodePackageRef.create(detectedPackage);
  }

  @Nullable
  private NodePackage findDefaultPackage() {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      String defaultNpmPackagePath = myProject.getUserData(TEST_DEFAULT_NPM_PACKAGE);
      // a blank test path means "no default package"
      if (defaultNpmPackagePath != null) {
        return StringUtil.isEmptyOrSpaces(defaultNpmPackagePath) ? null : myPackageDescriptor.createPackage(defaultNpmPackagePath);
      }
    }
    // The default package is searched for using the project's current interpreter.
    return NodePackage.findDefaultPackage(myProject, myPackageName, NodeJsInterpreterManager.getInstance(myProject).getInterpreter());
  }
}
