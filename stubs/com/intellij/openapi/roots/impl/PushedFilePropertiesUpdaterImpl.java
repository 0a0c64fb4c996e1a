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

import com.intellij.openapi.util.Condition;
import com.intellij.util.indexing.FileBasedIndex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public final class PushedFilePropertiesUpdaterImpl extends PushedFilePropertiesUpdater {
  private final Project myProject;

  PushedFilePropertiesUpdaterImpl(@NotNull Project project) {
    myProject = project;
  }

  /**
   * The platform queues this push as a background task; this stub walks the content and persists
   * every value on the calling thread before returning.
   */
  @Override
  public void pushAll(FilePropertyPusher<?> @NotNull ... pushers) {
    for (FilePropertyPusher<?> pusher : pushers) {
      pusher.initExtra(myProject);
    }
    scanProject(myProject, module -> fileOrDir -> {
      for (FilePropertyPusher<?> pusher : pushers) {
        if (fileOrDir.isDirectory() ? pusher.acceptsDirectory(fileOrDir, myProject) : pusher.acceptsFile(fileOrDir, myProject)) {
          pushModuleValue(fileOrDir, pusher, module);
        }
      }
      return com.intellij.util.containers.TreeNodeProcessingResult.CONTINUE;
    });
  }

  private <T> void pushModuleValue(@NotNull VirtualFile fileOrDir, @NotNull FilePropertyPusher<T> pusher, @NotNull Module module) {
    findAndUpdateValue(fileOrDir, pusher, pusher.getImmediateValue(module));
  }

  @Override
  public <T> void findAndUpdateValue(@NotNull VirtualFile fileOrDir, @NotNull FilePropertyPusher<T> pusher, T moduleValue) {
    if (!fileOrDir.isDirectory() && pusher.pushDirectoriesOnly()) return;
    T value = null;
    ProjectFileIndex fileIndex = ProjectFileIndex.getInstance(myProject);
    for (VirtualFile dir = fileOrDir; value == null && dir != null && (dir == fileOrDir || fileIndex.isInContent(dir)); dir = dir.getParent()) {
      value = pusher.getImmediateValue(myProject, dir);
    }
    if (value == null) value = moduleValue;
    if (value == null) value = pusher.getImmediateValue(myProject, null);
    if (value == null) value = pusher.getDefaultValue();
    try {
      pusher.persistAttribute(myProject, fileOrDir, value);
    }
    catch (java.io.IOException e) {
      throw new java.io.UncheckedIOException(e);
    }
  }

  @Override
  public void filePropertiesChanged(@NotNull VirtualFile fileOrDir, @NotNull Condition<? super VirtualFile> acceptFileCondition) {
    VirtualFile[] files = fileOrDir.isDirectory() ? fileOrDir.getChildren() : new VirtualFile[]{fileOrDir};
    for (VirtualFile file : files) {
      if (!file.isDirectory() && acceptFileCondition.value(file)) {
        FileBasedIndex.getInstance().requestReindex(file);
      }
    }
  }

  /** Runs the tasks; the stand-in host runs them one after another on the calling thread. */
  public static void invokeConcurrentlyIfPossible(@NotNull List<? extends Runnable> tasks) {
    for (Runnable task : tasks) {
      task.run();
    }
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
