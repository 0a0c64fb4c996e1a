package com.intellij.lang.javascript.config.graph;

import com.intellij.lang.javascript.config.JSConfig;
import com.intellij.lang.javascript.config.JSFileImports;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.util.PsiModificationTracker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * The import graphs of the project's configs (tsconfig.json, jsconfig.json), one per import structure, kept until the
 * project's PSI changes. A graph is handed out unbuilt; callers initialize it.
 */
@Service(Service.Level.PROJECT)
public final class JSConfigGraphCache {
  public static final Logger LOG = Logger.getInstance(JSConfigGraphCache.class);

  @NotNull
  private final Project myProject;
  private final Map<JSFileImports, JSImportGraph> myGraphs = new ConcurrentHashMap<>();
  private volatile long myModificationCount = -1;

  public JSConfigGraphCache(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull JSConfigGraphCache getService(@NotNull Project project) {
    return project.getService(JSConfigGraphCache.class);
  }

  /**
   * The graph of the files the config includes and the files their imports reach.
   */
  public @NotNull JSImportGraph getGraph(@NotNull JSConfig config) {
    return getGraph(config.getConfigImportResolveStructure());
  }

  /**
   * The graph of an import structure, such as the files reached from one main file.
   */
  public @NotNull JSImportGraph getGraph(@NotNull JSFileImports imports) {
    long count = PsiModificationTracker.getInstance(myProject).getModificationCount();
    if (count != myModificationCount) {
      // Edges follow the files' imports, so any PSI change drops every graph.
      myGraphs.clear();
      myModificationCount = count;
    }
    return myGraphs.computeIfAbsent(imports, JSImportGraph::new);
  }

  /**
   * Whether the file is in the config's graph: included by the config or reached by the imports of an included file.
   */
  public boolean isConfigInclude(@NotNull VirtualFile file, @NotNull JSConfig config) {
    return getGraph(config).initialize().containsFile(file);
  }
}
