/*
 * Wraps a directory path as a NodePackage of a downloadable interpreter, reporting it valid with
 * no error message without inspecting the path, and maps the npm package reference to that
 * interpreter's npm install directory.
 */
package com.intellij.javascript.nodejs.interpreter.download;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.javascript.nodejs.util.NodePackageRef;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DownloadableNodePackage extends NodePackage {

  public DownloadableNodePackage(@NotNull String path) {
    super(path);
  }

  @Override
  public boolean isValid(@Nullable Project project, @Nullable NodeJsInterpreter interpreter) {
    return true;
  }

  @Nullable
  @Override
  public String validateAndGetErrorMessage(@NotNull String packageName, @Nullable Project project, @Nullable NodeJsInterpreter interpreter) {
    return null;
  }

  public static NodePackage resolvePackage(NodeJsDownloadableInterpreter interpreter, NodePackageRef ref) {
    // Only the reference named npm resolves; any other name, including a null one, yields null.
    if ("npm".equals(ref.getReferenceName())) {
      String npmDirectory = NodeJsDownloadService.Handler.getNpmInstallDirectory(interpreter);
      return new DownloadableNodePackage(npmDirectory);
    }
    return null;
  }
}
