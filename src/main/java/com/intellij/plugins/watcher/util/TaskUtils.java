/*
 * Helpers for the file watcher. They record which task produced an output file, and from which
 * source, in a persistent file attribute, and cache the decoded pair in the file's user data:
 * saveOutputFileInfo writes both, and extractTaskInfo reads through the cache. They also build
 * action data contexts and resolve separator-based relative paths. findRoots takes a read action
 * and asks each matching FileDependencyFinder extension to walk its dependency graph
 * breadth-first, yielding either root files or every reached file.
 */
package com.intellij.plugins.watcher.util;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.FileAttribute;
import com.intellij.openapi.vfs.newvfs.NewVirtualFile;
import com.intellij.plugins.watcher.BackgroundTaskBundle;
import com.intellij.plugins.watcher.config.FileDependencyFinder;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.ContainerUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TaskUtils {
  /**
   * Version 1 layout is two UTF strings, the task name then the source file name, with an empty
   * string standing for null.
   */
  private static final FileAttribute CREATED_BY_ATTRIBUTE = new FileAttribute("file.watcher", 1, false);
  /**
   * Per-session copy of the attribute pair, so repeated lookups avoid reading the attribute again.
   */
  private static final Key<Pair<String, String>> CREATED_BY_CACHE = Key.create("CREATED_BY_CACHE");

  /**
   * Placeholder type for "any file": read-only, text, with "*" as its extension.
   */
  public static final FileType FAKE_ANY_FILE_TYPE = new FileType() {
    @Override
    @NotNull
    public String getName() {
      return "Any";
    }

    @NotNull
    @Override
    public String getDescription() {
      return BackgroundTaskBundle.message("filetype.file.watcher.dialog.any.description");
    }

    @NotNull
    @Override
    public String getDefaultExtension() {
      return "*";
    }

    @Override
    public Icon getIcon() {
      return AllIcons.FileTypes.Any_type;
    }

    @Override
    public boolean isBinary() {
      return false;
    }

    @Override
    public boolean isReadOnly() {
      return true;
    }
  };

  /**
   * True only when the attribute holds a non-empty task name.
   */
  public static boolean isGenerated(@Nullable VirtualFile file) {
    return !StringUtil.isEmpty(extractCreatedTaskName(file));
  }

  @Nullable
  public static String extractCreatedTaskName(@Nullable VirtualFile file) {
    final Pair<String, String> taskInfo = extractTaskInfo(file);
    return Pair.getFirst(taskInfo);
  }

  @Nullable
  public static Pair<String, String> extractTaskInfo(@Nullable final VirtualFile file) {
    // Only NewVirtualFile instances carry file attributes; other or invalid files yield null.
    if (file instanceof NewVirtualFile && file.isValid()) {
      Pair<String, String> result = file.getUserData(CREATED_BY_CACHE);
      if (result == null) {
        result = readTaskInfo(file);
        file.putUserData(CREATED_BY_CACHE, result);
      }
      return result;
    }
    return null;
  }

  @Nullable
  private static Pair<String, String> readTaskInfo(@NotNull VirtualFile file) {
    try {
      try (DataInputStream stream = CREATED_BY_ATTRIBUTE.readFileAttribute(file)) {
        // A null stream means nothing was ever written for this file.
        if (stream == null) return null;
        String taskName = stream.readUTF();
        String sourceFileName = stream.readUTF();
        // saveOutputFileInfo writes a null task name as "", so it reads back as no record. For
        // example, writing (null, "a.scss") later reads as null, while a null source name comes
        // back as "".
        return StringUtil.isEmpty(taskName) ? null : Pair.create(taskName, sourceFileName);
      }
    }
    catch (IOException e) {
      // Ignore
    }
    return null;
  }

  /**
   * Stores no record when the output is not a NewVirtualFile or is the source itself.
   */
  public static void saveOutputFileInfo(@NotNull final VirtualFile outputFile,
                                        @Nullable final String taskName,
                                        @NotNull final VirtualFile sourceFile) {
    if (!(outputFile instanceof NewVirtualFile)) return;
    // Nothing to record when the output is the source itself
    if (sourceFile.equals(outputFile)) return;
    // The source name is kept only when both files share a parent: src/a.scss to src/a.css keeps
    // "a.scss", but src/a.scss to out/a.css stores "".
    boolean inTheSameDir = sourceFile.getParent() != null && sourceFile.getParent().equals(outputFile.getParent());
    String sourceFileName = inTheSameDir ? sourceFile.getName() : null;
    try (DataOutputStream stream = CREATED_BY_ATTRIBUTE.writeFileAttribute(outputFile)) {
      stream.writeUTF(StringUtil.notNullize(taskName));
      stream.writeUTF(StringUtil.notNullize(sourceFileName));
    }
    catch (IOException e) {
      // Ignore
    }
    // The cache is set even when the write failed, so lookups in this session still see the new
    // values.
    outputFile.putUserData(CREATED_BY_CACHE, Pair.create(taskName, sourceFileName));
  }

  @NotNull
  public static DataContext getContext(@NotNull final Project project, @Nullable VirtualFile file) {
    // Carries the project, its base directory and the file, which may be null.
    DataContext parent = SimpleDataContext
            .builder()
              .add(CommonDataKeys.PROJECT, project)
              .add(PlatformCoreDataKeys.PROJECT_FILE_DIRECTORY, project.getBaseDir())
              .add(CommonDataKeys.VIRTUAL_FILE, file)
            .build();
    return parent;
  }

  /**
   * getPathByRelativePath("a:b:c", "..", ":")-&gt;"a:b"
   */
  public static String getPathByRelativePath(String base, String relative, String sep) {
    // split treats sep as a regex, while join uses it literally. Trace for base "a:b:c" and
    // relative "../d": [a,b,c], then ".." gives [a,b], then d is added, giving "a:b:d". It returns
    // null when ".." would pop an empty list.
    ArrayList<String> list = new ArrayList<>(Arrays.asList(base.split(sep)));
    for (String part : relative.split(sep)) {
      if ("..".equals(part)) {
        if (list.isEmpty()) return null;
        list.remove(list.size() - 1);
      }
      else {
        list.add(part);
      }
    }

    return String.join(sep, list);
  }

  public static String getPresentableNames(final List<? extends TaskOptions> watchers) {
    // Yields a form like "[first, second]".
    return Arrays.toString(ContainerUtil.map(watchers, TaskOptions::getName).toArray());
  }

  @NotNull
  public static List<VirtualFile> findRoots(final VirtualFile file, @NotNull final Project project, final TaskOptions option) {
    final List<VirtualFile> roots = new ArrayList<>();
    // The scope lookup and every finder call happen inside a read action.
    ApplicationManager.getApplication().runReadAction(() -> {
      final GlobalSearchScope scope = option.getFileScope(project);
      final String ext = file.getExtension();
      final boolean trackOnlyRoots = option.isTrackOnlyRoot();
      for (FileDependencyFinder finder : FileDependencyFinder.EP_NAME.getExtensions()) {
        if (finder.accept(ext)) {
          // A finder contributes only when the task tracks only roots or the finder asks for all
          // dependent files.
          if (trackOnlyRoots || finder.trackAllDependentFiles()) {
            final List<VirtualFile> files = findDependentFiles(project, file, finder, scope, trackOnlyRoots);
            roots.addAll(files);
          }
        }
      }
    });
    // When no finder contributed, the file itself is the sole root. Results from several finders
    // are concatenated, so duplicates can occur.
    return roots.isEmpty() ? Collections.singletonList(file) : roots;
  }

  @Nullable
  public static FileDependencyFinder findDependencyFinderForExtension(@Nullable String ext){
    // The first finder in extension-point order that accepts the extension wins.
    for(FileDependencyFinder finder: FileDependencyFinder.EP_NAME.getExtensions()) {
      if (finder.accept(ext)) {
        return finder;
      }
    }
    return null;
  }

  @NotNull
  private static List<VirtualFile> findDependentFiles(@NotNull Project project,
                                                      @NotNull VirtualFile file,
                                                      @NotNull FileDependencyFinder finder,
                                                      @NotNull GlobalSearchScope scope,
                                                      boolean trackOnlyRoots) {
    // Breadth-first walk from file; processedFiles skips repeats, so cycles end.
    final List<VirtualFile> roots = new ArrayList<>();
    final Set<VirtualFile> processedFiles = new HashSet<>();
    final LinkedList<VirtualFile> queue = new LinkedList<>();
    queue.add(file);
    while (!queue.isEmpty()) {
      final VirtualFile f = queue.removeFirst();
      if (!processedFiles.add(f)) {
        continue;
      }
      final Set<VirtualFile> dependent = finder.findDependentFiles(project, f, scope);
      // A file with no dependents is a root. For example, if b depends on a and c depends on b,
      // starting at a visits a, b and c, and only c is a root.
      if (dependent.isEmpty()) {
        roots.add(f);
      }
      else {
        queue.addAll(dependent);
      }
    }
    // Otherwise it returns every visited file, including the start, in hash-set order.
    return trackOnlyRoots ? roots : new ArrayList<>(processedFiles);
  }
}
