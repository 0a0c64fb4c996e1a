package com.intellij.lang.javascript.modules.remote;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The remote modules a project sees: the downloaded modules of the registry, looked up by URL or by a file they hold.
 */
@Service(Service.Level.PROJECT)
public final class JSRemoteModulesLibraryManager {
  private final @NotNull Project myProject;

  public JSRemoteModulesLibraryManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull JSRemoteModulesLibraryManager getInstance(@NotNull Project project) {
    return project.getService(JSRemoteModulesLibraryManager.class);
  }

  /** The downloaded module of the URL, else null. */
  public @Nullable JSRemoteModule getLibraryModule(@NotNull String url) {
    for (JSRemoteModule module : JSRemoteModulesRegistry.getInstance().getModules()) {
      if (module.getUrl().equals(url)) return module;
    }
    return null;
  }

  /**
   * Called when the remote modules the project uses have changed. The modules are read from the registry on each call, so
   * nothing is rebuilt: resolve caches are dropped and highlighting restarts, so that references to them resolve anew.
   */
  public void scheduleUpdate() {
    PsiManager.getInstance(myProject).dropResolveCaches();
    DaemonCodeAnalyzer.getInstance(myProject).restart();
  }

  /** The downloaded modules whose root folder holds the file, by URL. */
  public @NotNull Map<String, JSRemoteModule> resolveRemoteModules(@NotNull VirtualFile file) {
    Map<String, JSRemoteModule> result = new LinkedHashMap<>();
    for (JSRemoteModule module : JSRemoteModulesRegistry.getInstance().getModules()) {
      if (VfsUtilCore.isAncestor(module.getRoot(), file, false)) result.put(module.getUrl(), module);
    }
    return result;
  }
}
