/*
 * Restricts a node-modules-aware ES6 search scope using tsconfig project references. The
 * constructor picks the preferable config for the context file. Only a composite config with
 * references turns on reference checking, which collects every transitively referenced config file
 * and the config's import graph. Project files outside that graph that belong to another composite
 * tsconfig.json are then accepted only if that config is referenced and includes them. Files under
 * node_modules are also accepted when the config lists or includes them directly.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.javascript.config.JSFileInclude;
import com.intellij.lang.javascript.config.graph.JSConfigGraphCache;
import com.intellij.lang.javascript.config.graph.JSImportGraph;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.modules.JSNodeModuleStructure;
import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.Stack;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptImportScope extends JSNodeModulesHandlerScope {

  private final @Nullable TypeScriptConfig myConfig;
  private final @NotNull Collection<VirtualFile> myReferences;
  /**
   * Lazily filled cache of parsed configs keyed by config file; computeIfAbsent stores no entry
   * for a null parse, so failed parses are retried.
   */
  private final @NotNull Map<VirtualFile, TypeScriptConfig> myConfigs = new HashMap<>();
  private final @NotNull TypeScriptConfigService myService;
  private final @Nullable JSImportGraph myGraph;
  private final boolean myCheckProjectReferences;

  /**
   * Iterative depth-first walk: the result holds the starting config file plus every config
   * reachable through references, and the add check skips duplicates and cycles. For example, A
   * references B and B references A and C, giving {A, B, C}. An unparsable config is still
   * included, but its references are not followed.
   */
  private static @NotNull Collection<VirtualFile> getReferencedProjectsRecursive(@NotNull TypeScriptConfig config,
                                                                                 @NotNull TypeScriptConfigService service) {
    Collection<VirtualFile> references = config.getReferences();
    HashSet<VirtualFile> result = new HashSet<>(references.size() + 1);
    result.add(config.getConfigFile());
    Stack<VirtualFile> stack = new Stack<>();
    stack.addAll(references);
    while (!stack.isEmpty()) {
      VirtualFile el = stack.pop();
      if (!result.add(el)) continue;;
      TypeScriptConfig currentConfig = service.parseConfigFile(el);
      if (currentConfig != null) {
        stack.addAll(currentConfig.getReferences());
      }
    }
    return result;
  }

  public TypeScriptImportScope(@NotNull Project project,
                               @NotNull VirtualFile contextFile,
                               @NotNull GlobalSearchScope baseScope) {
    super(project, contextFile, baseScope, JSModuleStatusOwner.ModuleStatus.ES6);
    myService = TypeScriptConfigService.Provider.get(project);
    myConfig = myService.getPreferableConfig(contextFile);
    // Without a composite config that has references, the scope keeps empty references and no
    // graph, and isAcceptableProjectFile accepts every file.
    if (myConfig != null && myConfig.isComposite() && myConfig.hasReferences()) {
      myCheckProjectReferences = true;
      myReferences = getReferencedProjectsRecursive(myConfig, myService);
      myGraph = JSConfigGraphCache.getService(project).getGraph(myConfig).initialize();
    }
    else {
      myReferences = Collections.emptyList();
      myCheckProjectReferences = false;
      myGraph = null;
    }
  }

  @Override
  protected boolean isAcceptableProjectFile(@NotNull VirtualFile toCheck) {
    // Declaration files are accepted in every case.
    if (!myCheckProjectReferences || myConfig == null || TypeScriptUtil.isDefinitionFile(toCheck)) {
      return true;
    }
    // Files already in this config's import graph are accepted; only files outside it are checked
    // further.
    if (myGraph != null && !myGraph.containsFile(toCheck)) {
      VirtualFile currentConfig = myConfig.getConfigFile();
      VirtualFile configCandidate = TypeScriptConfigUtil.getParentConfigWithName(toCheck, "tsconfig.json");
      // A file with no enclosing tsconfig.json, or one governed by this same config, is accepted.
      if (configCandidate == null || currentConfig.equals(configCandidate)) {
        return true;
      }
      else {
        if (myReferences.isEmpty()) {
          return false;
        }
        // A file owned by another composite config is accepted only when that config includes it
        // and is in the reference closure. A non-composite or unparsable config lets the file
        // through.
        TypeScriptConfig config = myConfigs.computeIfAbsent(configCandidate, myService::parseConfigFile);
        if (config != null && config.isComposite()) {
          JSFileInclude include = config.getInclude();
          return include.accept(toCheck) && myReferences.contains(configCandidate);
        }
        else {
          return true;
        }
      }
    }
    else {
      return true;
    }
  }


  @Override
  protected boolean isAcceptableNodeModulesFile(@NotNull VirtualFile toCheck, @NotNull JSNodeModuleStructure structure) {
    // A file rejected by the base check can still pass through a direct include or files-list
    // entry, but only when a config exists. A file the base check accepts must also be a
    // declaration file or be directly included.
    if (!super.isAcceptableNodeModulesFile(toCheck, structure)) {
      return myConfig != null ? checkConfigDirectInclude(toCheck) : false;
    } else {
      return TypeScriptUtil.isDefinitionFile(toCheck) || checkConfigDirectInclude(toCheck);
    }
  }

  private boolean checkConfigDirectInclude(@NotNull VirtualFile toCheck) {
    if (myConfig != null) {
      return myConfig.isIncludedFile(toCheck, false) || myConfig.isFromFileList(toCheck);
    }
    return false;
  }
}
