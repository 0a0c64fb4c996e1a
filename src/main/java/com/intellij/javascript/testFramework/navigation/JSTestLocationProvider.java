/*
 * Resolves a test runner's location hint to a source element by rejoining the protocol and path
 * into a URL and parsing it into a local file path and a list of suite and test names. The file is
 * looked up on the local file system, and for a JS file with names, the name path is searched in
 * it under the Jasmine file type. The file itself is used only when that search fails and fallback
 * is on; an empty list means no location.
 */
package com.intellij.javascript.testFramework.navigation;

import com.intellij.execution.Location;
import com.intellij.execution.PsiLocation;
import com.intellij.execution.testframework.sm.runner.SMTestLocator;
import com.intellij.javascript.testFramework.util.JsTestFqn;
import com.intellij.javascript.testing.runConfiguration.JSTestLocation;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSTestFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Finds the source of a test from its "test://" or "suite://" location hint: the file, then the suite or test inside it.
 */
public class JSTestLocationProvider implements SMTestLocator {
  private final boolean myFallbackToFile;

  /**
   * @param fallbackToFile when the suite or test is not found in the file, the file itself is the location
   */
  public JSTestLocationProvider(boolean fallbackToFile) {
    myFallbackToFile = fallbackToFile;
  }

  @Override
  public @NotNull List<Location> getLocation(@NotNull String protocol,
                                             @NotNull String path,
                                             @NotNull Project project,
                                             @NotNull GlobalSearchScope scope) {
    JSTestLocation testLocation;
    try {
      testLocation = JSTestLocation.fromTestLocationUrl(protocol + "://" + path, null);
    }
    catch (RuntimeException e) {
      // Any parse failure yields no location instead of propagating.
      return List.of();
    }
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(testLocation.getLocalTestFilePath());
    PsiFile psiFile = file != null ? PsiManager.getInstance(project).findFile(file) : null;
    if (psiFile == null) {
      return List.of();
    }
    PsiElement element = null;
    // With no names, a file-level hint, there is nothing to search inside, so only the fallback
    // can supply an element.
    if (psiFile instanceof JSFile && !testLocation.getTestNames().isEmpty()) {
      element = new JsTestFqn(JSTestFileType.JASMINE, testLocation.getTestNames()).findNavigationElement((JSFile)psiFile);
    }
    if (element == null && myFallbackToFile) {
      element = psiFile;
    }
    return element != null ? List.of(new PsiLocation<>(element)) : List.of();
  }
}
