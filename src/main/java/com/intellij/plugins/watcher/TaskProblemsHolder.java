package com.intellij.plugins.watcher;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.problems.TaskProblemDescription;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The problems that watchers' output filters found, per file. Each set is kept with the PSI modification stamp of the
 * file it was found for, so problems of an edited file no longer show.
 */
public final class TaskProblemsHolder {
  private final Map<VirtualFile, List<Entry>> myProblems = new ConcurrentHashMap<>();

  /**
   * @param file        the file the problems are in
   * @param stamp       the PSI modification stamp of that file
   * @param initializer the file the watcher ran on
   * @param taskName    the watcher
   */
  public void addProblems(@NotNull VirtualFile file,
                          long stamp,
                          @NotNull VirtualFile initializer,
                          @NotNull String taskName,
                          @NotNull List<TaskProblemDescription> problems) {
    myProblems.compute(file, (key, entries) -> {
      List<Entry> list = entries == null ? new CopyOnWriteArrayList<>() : entries;
      list.add(new Entry(stamp, initializer, taskName, problems));
      return list;
    });
  }

  /**
   * Drops the problems that the watcher found in its run on this file, in whatever files they were.
   */
  public void clearByInitializer(@NotNull VirtualFile initializer, @NotNull String taskName) {
    for (List<Entry> entries : myProblems.values()) {
      entries.removeIf(entry -> entry.myInitializer.equals(initializer) && entry.myTaskName.equals(taskName));
    }
    for (VirtualFile file : myProblems.keySet()) {
      myProblems.computeIfPresent(file, (key, entries) -> entries.isEmpty() ? null : entries);
    }
  }

  public @NotNull List<TaskProblemDescription> findProblems(@NotNull PsiFile file) {
    VirtualFile virtualFile = file.getVirtualFile();
    List<Entry> entries = virtualFile == null ? null : myProblems.get(virtualFile);
    if (entries == null) return new ArrayList<>();
    List<TaskProblemDescription> result = new ArrayList<>();
    for (Entry entry : entries) {
      if (entry.myStamp == file.getModificationStamp()) {
        result.addAll(entry.myProblems);
      }
    }
    return result;
  }

  private static final class Entry {
    private final long myStamp;
    private final VirtualFile myInitializer;
    private final String myTaskName;
    private final List<TaskProblemDescription> myProblems;

    private Entry(long stamp, VirtualFile initializer, String taskName, List<TaskProblemDescription> problems) {
      myStamp = stamp;
      myInitializer = initializer;
      myTaskName = taskName;
      myProblems = problems;
    }
  }
}
