package com.intellij.javascript.nodejs.library.core;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.util.text.SemVer;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Node.js version whose core library the project is configured with: that of the project's Node.js interpreter,
 * once its version is known, and the folder that core library is kept in.
 */
public final class NodeCoreLibraryConfigurator {
  private static final String CORE_LIBRARIES_DIR = "extLibs/nodejs_core";

  private NodeCoreLibraryConfigurator() {
  }

  public static @Nullable NodeLibraryVersion getConfiguredCoreLibraryVersion(@NotNull Project project) {
    NodeJsInterpreter interpreter = NodeJsInterpreterManager.getInstance(project).getInterpreter();
    Ref<SemVer> version = interpreter != null ? interpreter.getCachedVersion() : null;
    return version != null && version.get() != null ? new NodeLibraryVersion(version.get()) : null;
  }

  public static @NotNull File getNodeVersionDir(@NotNull SemVer nodeVersion) {
    return new File(new File(PathManager.getSystemPath(), CORE_LIBRARIES_DIR), nodeVersion.getRawVersion());
  }

  public static final class NodeLibraryVersion {
    private final SemVer myNodeVersion;

    public NodeLibraryVersion(@NotNull SemVer nodeVersion) {
      myNodeVersion = nodeVersion;
    }

    public @NotNull SemVer getNodeVersion() {
      return myNodeVersion;
    }
  }
}
