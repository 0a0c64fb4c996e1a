/*
 * Gives the directory index the URLs of files to exclude, built from TypeScriptExcludeManager's
 * exact excluded paths when generated-file exclusion is on. Definition files stay in the result
 * only if declaration-file exclusion is also on, and each kept path becomes a local file system
 * URL. In unit test mode nothing is excluded unless enableForTests was called; the disposable
 * passed there turns the flag off again.
 */
package com.intellij.lang.typescript.settings.exclude;

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.impl.DirectoryIndexExcludePolicy;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.SmartList;

import java.util.Collection;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class TypeScriptGeneratedFilesExcludePolicy implements DirectoryIndexExcludePolicy {
  private static boolean ourEnableForTests = false;
  private final TypeScriptExcludeManager myManager;

  public TypeScriptGeneratedFilesExcludePolicy(@NotNull Project project) {
    myManager = TypeScriptExcludeManager.getInstance(project);
  }

  @Override
  public String @NotNull [] getExcludeUrlsForProject() {
    if (myManager == null || !myManager.isExcludeGeneratedFiles()) {
      return ArrayUtilRt.EMPTY_STRING_ARRAY;
    }
    if (!ourEnableForTests && ApplicationManager.getApplication().isUnitTestMode()) {
      return ArrayUtilRt.EMPTY_STRING_ARRAY;
    }

    // The stored paths are read and filtered inside a read action; an empty path list
    // short-circuits to an empty array.
    return ReadAction.compute(() -> {
      Collection<String> result = new SmartList();
      Collection<String> paths = myManager.getExcludedPaths();
      if (paths.isEmpty()) {
        return ArrayUtilRt.EMPTY_STRING_ARRAY;
      }

      result.addAll(filterFilesToExclude(paths));

      return ArrayUtilRt.toStringArray(result);
    });
  }

  @NotNull
  private Collection<String> filterFilesToExclude(@NotNull Collection<String> allFiles) {
    if (allFiles.isEmpty()) return allFiles;

    assert myManager != null;
    return allFiles.stream()
      .filter(el -> myManager.isExcludeDeclarationFiles() || !TypeScriptUtil.isDefinitionFile(el))
      .map(el -> VirtualFileManager.constructUrl(LocalFileSystem.PROTOCOL, el))
      .collect(Collectors.toList());
  }

  /**
   * Sets a static flag shared by every instance; disposing the given disposable resets it to
   * false.
   */
  public static void enableForTests(@NotNull Disposable disposable) {
    ourEnableForTests = true;
    Disposer.register(disposable, () -> ourEnableForTests = false);
  }
}
