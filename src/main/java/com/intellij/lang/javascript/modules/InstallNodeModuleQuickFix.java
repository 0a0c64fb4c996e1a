/*
 * Installs a missing npm module by running npm install on a pooled thread. applyFix calls
 * invokeAction once per stored package.json, or once with the problem file when the list is empty,
 * and each call starts its own npm process. The flags choose a global install, a dev dependency or
 * a regular dependency. After npm exits with 0, the folder is refreshed and the optional callback
 * is posted to the event thread. A failure is only logged, and the callback does not run.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.util.ExecUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Installs a module that node_modules lacks, with npm in the folder of each given package.json (as a dev
 * dependency where asked), then runs the success callback.
 */
public class InstallNodeModuleQuickFix implements LocalQuickFix {
  private static final Logger LOG = Logger.getInstance(InstallNodeModuleQuickFix.class);

  private final ModuleElement myModuleElement;
  private final boolean myGlobal;
  private final boolean myDevDependency;
  private final List<VirtualFile> myPackageJsonFiles;
  /**
   * This may be null, and then nothing runs after a successful install. It is read on the pooled
   * thread only once npm has finished.
   */
  private Runnable myOnSuccessCallback;

  public InstallNodeModuleQuickFix(@NotNull ModuleElement moduleElement,
                                   boolean global,
                                   boolean devDependency,
                                   @NotNull List<VirtualFile> packageJsonFiles) {
    myModuleElement = moduleElement;
    myGlobal = global;
    myDevDependency = devDependency;
    // The list is copied, so later changes to the caller's list do not change the folders npm runs
    // in.
    myPackageJsonFiles = new ArrayList<>(packageJsonFiles);
  }

  public InstallNodeModuleQuickFix(@NotNull ModuleElement moduleElement, @NotNull List<VirtualFile> packageJsonFiles) {
    // This gives a local install saved as a regular dependency.
    this(moduleElement, false, false, packageJsonFiles);
  }

  public void setOnSuccessCallback(@Nullable Runnable onSuccessCallback) {
    myOnSuccessCallback = onSuccessCallback;
  }

  @Override
  public @NotNull String getFamilyName() {
    return "Install module";
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    PsiFile file = descriptor.getPsiElement().getContainingFile();
    // Without package.json files, npm runs in the folder of the file that holds the problem.
    if (myPackageJsonFiles.isEmpty()) {
      invokeAction(project, file, null);
      return;
    }
    // With two package.json files npm runs twice. The runs may overlap, and the callback may run
    // once for each success.
    for (VirtualFile packageJson : myPackageJsonFiles) {
      invokeAction(project, file, packageJson);
    }
  }

  /**
   * Runs {@code npm install} in the background in the folder of the package.json (or of the file); the callback runs
   * on the event thread once npm succeeded.
   */
  public void invokeAction(@NotNull Project project, @Nullable PsiFile file, @Nullable VirtualFile packageJson) {
    String moduleName = myModuleElement.getModuleName();
    // A package.json takes precedence over the file. A file with no virtual file gives no folder.
    VirtualFile dir = packageJson != null ? packageJson.getParent()
                                          : file != null && file.getVirtualFile() != null ? file.getVirtualFile().getParent() : null;
    // With no module name or no folder, the method returns quietly without starting npm.
    if (moduleName == null || dir == null) return;
    GeneralCommandLine commandLine = new GeneralCommandLine("npm", "install")
      .withParameters(myGlobal ? "--global" : myDevDependency ? "--save-dev" : "--save", moduleName)
      .withWorkDirectory(dir.getPath());
    // npm can take long, so it runs off the calling thread, and this method returns before the
    // install ends.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        ProcessOutput output = ExecUtil.execAndGetOutput(commandLine);
        if (output.getExitCode() != 0) {
          LOG.warn("npm install " + moduleName + " failed: " + output.getStderr());
          return;
        }
        // The folder is refreshed synchronously and recursively, so the new node_modules content
        // is visible before the callback is posted.
        dir.refresh(false, true);
        if (myOnSuccessCallback != null) {
          ApplicationManager.getApplication().invokeLater(myOnSuccessCallback);
        }
      }
      catch (ExecutionException e) {
        LOG.warn("npm install " + moduleName + " failed", e);
      }
    });
  }

  /**
   * The module to install and the project it is wanted in.
   */
  public interface ModuleElement {
    /**
     * A null name makes invokeAction do nothing.
     */
    @Nullable String getModuleName();

    @NotNull Project getProject();
  }
}
