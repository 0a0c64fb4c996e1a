/*
 * Base for the objects that set up a command line to run a Node.js interpreter. The static find
 * method picks the concrete configurator from the interpreter's kind and throws an
 * ExecutionException for any interpreter that is not local. Subclasses fill in the executable on
 * either command-line form and map local paths. Options carries the project and an optional
 * required package, and it is immutable: withRequiredNodePackage returns a new copy.
 */
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.util.NodePackage;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.service.protocol.JSCommandLineBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes a command line run with a node interpreter: sets the executable and converts local paths to the interpreter's.
 */
public abstract class NodeCommandLineConfigurator {

  public abstract void configure(@NotNull GeneralCommandLine commandLine) throws ExecutionException;

  public abstract void configure(@NotNull JSCommandLineBuilder commandLine) throws ExecutionException;

  public abstract String convertLocalPathToRemote(@NotNull String localPath);

  protected abstract @NotNull NodeJsInterpreter getInterpreter();

  /**
   * Treats an empty exe path the same as a null one: both count as unset.
   */
  protected static boolean isExePathSet(@NotNull GeneralCommandLine commandLine) {
    return !StringUtil.isEmpty(commandLine.getExePath());
  }

  /**
   * The configurator of the interpreter; only local interpreters run a command line this way.
   */
  public static @NotNull NodeCommandLineConfigurator find(@NotNull NodeJsInterpreter interpreter) throws ExecutionException {
    // tryCast returns null for any interpreter that is not a NodeJsLocalInterpreter. Such an
    // interpreter is then reported by its presentable name.
    NodeJsLocalInterpreter localInterpreter = NodeJsLocalInterpreter.tryCast(interpreter);
    if (localInterpreter == null) {
      throw new ExecutionException(JavaScriptBundle.message("node.interpreter.not.supported", interpreter.getPresentableName()));
    }
    // Makes a new configurator on each call; none is cached.
    return new NodeLocalCommandLineConfigurator(localInterpreter);
  }

  public static @NotNull Options emptyOptions(@NotNull Project project) {
    // Starts with no required package; withRequiredNodePackage adds one.
    return new Options(project, null);
  }

  public static @NotNull Options defaultOptions(@NotNull Project project) {
    return new Options(project, null);
  }

  public static final class Options {
    private final Project myProject;
    private final NodePackage myRequiredNodePackage;

    /**
     * Private, so Options objects are made only through the static factories and
     * withRequiredNodePackage.
     */
    private Options(@NotNull Project project, @Nullable NodePackage requiredNodePackage) {
      myProject = project;
      myRequiredNodePackage = requiredNodePackage;
    }

    /**
     * The package node must be able to load, e.g. a Yarn Plug'n'Play package.
     */
    public @NotNull Options withRequiredNodePackage(@NotNull NodePackage requiredNodePackage) {
      // Keeps the project and replaces any package that was set before. The receiver itself is
      // left unchanged.
      return new Options(myProject, requiredNodePackage);
    }

    public @NotNull Project getProject() {
      return myProject;
    }

    public @Nullable NodePackage getRequiredNodePackage() {
      return myRequiredNodePackage;
    }
  }
}
