/*
 * Wraps the NodePackage chosen as Stylelint for a project: it adds the package's CLI entry to a
 * Node command line and resolves the package version on first request, keeping the answer for
 * later calls.
 */
package com.intellij.lang.css.linter.stylelint;

import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.execution.NodeTargetRun;
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpNodePackage;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.util.text.SemVer;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StylelintPackage {

  private static final String UNDEFINED_VERSION = "<unknown>";

  private final Project myProject;
  private final NodePackage myPkg;
  /**
   * Null means the version has not been looked up yet; a Ref holding null means it was looked up
   * and is unknown.
   */
  private Ref<SemVer> myVersionRef;

  private StylelintPackage(final @NotNull Project project, final @NotNull NodePackage pkg) {
    myProject = project;
    myPkg = pkg;
  }

  /**
   * Yarn PnP packages are started through yarn run. Any other package needs its bin file from
   * findBinFile; if none is found, an ExecutionException asks the user to set the package. The
   * path goes through targetRun.path so it fits the execution target.
   */
  public void addMainEntryJsFile(final @NotNull NodeTargetRun targetRun) throws ExecutionException {
    if (myPkg instanceof YarnPnpNodePackage) {
      ((YarnPnpNodePackage)myPkg).addYarnRunToCommandLine(targetRun, null, false);
    }
    else {
      final File binFile = myPkg.findBinFile("stylelint", "dist/cli.js");
      if (binFile == null) {
        throw new ExecutionException(JavaScriptBundle.message("dialog.message.please.specify.stylelint.package.correctly"));
      }
      targetRun.getCommandLineBuilder().addParameter(
        targetRun.path(binFile.getAbsolutePath())
      );
    }
  }

  public static @NotNull StylelintPackage fromNodePackage(final @NotNull Project project, final @NotNull NodePackage pkg) {
    return new StylelintPackage(project, pkg);
  }

  public @NotNull NodePackage getPackage() {
    return myPkg;
  }

  /**
   * When no version can be resolved, "<unknown>" is returned instead of null.
   */
  public @NotNull String getVersionStr() {
    final var version = getVersion();
    return version != null ? version.getRawVersion() : UNDEFINED_VERSION;
  }

  public @Nullable SemVer getVersion() {
    // the version is looked up once and cached, including a missing one
    var ref = myVersionRef;
    if (ref == null) {
      ref = Ref.create(myPkg.getVersion(myProject));
      myVersionRef = ref;
    }

    return ref.get();
  }
}
