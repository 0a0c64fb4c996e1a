/*
 * Project-level service that answers Node.js module lookups for a requesting file, both completion
 * candidates and resolution of bare (non-path) module names. Core modules are checked first
 * through the core library manager. Anything else goes to NodeModuleSearchUtil, along with
 * NODE_PATH folders from a NodePathManager that this service owns. Resolving a core module is
 * gated by the requester's default resolve scope, so a core module outside that scope falls
 * through to the regular search.
 */
package com.intellij.javascript.nodejs.reference;

import com.intellij.javascript.nodejs.CompletionModuleInfo;
import com.intellij.javascript.nodejs.ModuleType;
import com.intellij.javascript.nodejs.NodeModuleSearchUtil;
import com.intellij.javascript.nodejs.ResolvedModuleInfo;
import com.intellij.javascript.nodejs.library.core.NodeCoreLibraryManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.ResolveScopeManager;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.PROJECT)
public final class NodeModuleManager {
  private final Project myProject;
  private final NodePathManager myNodePathManager;
  private final NodeCoreLibraryManager myCoreLibraryManager;

  public NodeModuleManager(@NotNull Project project) {
    myProject = project;
    // The NODE_PATH parse cache held by this manager lives as long as this service instance and is
    // shared by all of its lookups.
    myNodePathManager = new NodePathManager(myProject);
    myCoreLibraryManager = NodeCoreLibraryManager.getInstance(project);
  }

  public static @NotNull NodeModuleManager getInstance(@NotNull Project project) {
    return project.getService(NodeModuleManager.class);
  }

  /**
   * Adds every core module name to the map, keyed by name, but only when the requester is
   * associated with the Node core library; otherwise the map is left untouched.
   */
  private void collectCoreModules(@NotNull VirtualFile requester, @NotNull Map<String, CompletionModuleInfo> modules) {
    if (myCoreLibraryManager.isAssociatedWithNodeCoreLibrary(requester)) {
      final NodeCoreLibraryManager coreLibraryManager = NodeCoreLibraryManager.getInstance(myProject);
      final Collection<String> coreModuleNames = coreLibraryManager.listCoreModuleNames();
      for (String coreModuleName : coreModuleNames) {
        modules.put(coreModuleName, new CompletionModuleInfo(
          coreModuleName,
          coreLibraryManager.findCoreModuleFileByName(coreModuleName),
          ModuleType.CORE_MODULE));
      }
    }
  }

  public @NotNull Collection<CompletionModuleInfo> collectVisibleNodeModules(@Nullable VirtualFile requester) {
    final Map<String, CompletionModuleInfo> modules = new HashMap<>();
    if (requester != null) {
      collectCoreModules(requester, modules);
    }
    // Runs after the core modules are added, so the search receives a map that already holds them;
    // with a null requester, core modules are skipped entirely.
    NodeModuleSearchUtil.collectVisibleNodeModules(modules, myProject, requester);
    // Returns the map's values view, so the result has no defined order and at most one entry per
    // module name.
    return modules.values();
  }

  @Nullable
  public ResolvedModuleInfo resolveNonPathModule(@NotNull String requiredModuleName, @Nullable VirtualFile requester) {
    // A core module wins over any module of the same name that the non-path search could find.
    final ResolvedModuleInfo resolvedModuleFile = resolveCoreModule(requiredModuleName, requester);
    if (resolvedModuleFile != null) return resolvedModuleFile;

    // A null requester is passed through; NodePathManager then skips .env files and uses the run
    // configuration provider or the process environment.
    final List<VirtualFile> nodePathFolders = myNodePathManager.getNodePaths(requester);
    return NodeModuleSearchUtil.resolveNonPathModule(requiredModuleName, requester, nodePathFolders, myProject);
  }

  @Nullable
  public ResolvedModuleInfo resolveCoreModule(@NotNull String requiredModuleName, @Nullable VirtualFile requester) {
    final NodeCoreLibraryManager coreLibraryManager = NodeCoreLibraryManager.getInstance(myProject);
    final VirtualFile resolvedModuleFile = coreLibraryManager.findCoreModuleFileByName(requiredModuleName);
    // The scope check needs a requester; with a null requester, any core module that is found is
    // returned unchecked.
    if (requester != null && resolvedModuleFile != null) {
      final GlobalSearchScope scope = ResolveScopeManager.getInstance(myProject).getDefaultResolveScope(requester);
      // Returning null here lets resolveNonPathModule fall back to the regular non-path search.
      if (!scope.contains(resolvedModuleFile)) return null;
    }
    return resolvedModuleFile != null ? new ResolvedModuleInfo(resolvedModuleFile, ModuleType.CORE_MODULE) : null;
  }
}
