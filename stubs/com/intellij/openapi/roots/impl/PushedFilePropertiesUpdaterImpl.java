// Stand-in for the host platform's PushedFilePropertiesUpdaterImpl: walks the content of the project's modules.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentIteratorEx;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

public final class PushedFilePropertiesUpdaterImpl {
  private PushedFilePropertiesUpdaterImpl() {
  }

  /** Walks each module's content roots with the iterator made for that module; a root shared by modules is walked once. */
  public static void scanProject(@NotNull Project project, @NotNull Function<? super Module, ? extends ContentIteratorEx> iteratorProducer) {
    ProjectFileIndex fileIndex = ProjectFileIndex.getInstance(project);
    Set<VirtualFile> walked = new HashSet<>();
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      ContentIteratorEx iterator = iteratorProducer.apply(module);
      for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
        if (walked.add(root) && !fileIndex.iterateContentUnderDirectory(root, iterator)) {
          return;
        }
      }
    }
  }
}
