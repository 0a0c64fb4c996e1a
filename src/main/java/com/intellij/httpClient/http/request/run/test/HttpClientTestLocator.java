/*
 * Resolves a test's location hint back to a place in a script. Only hints of the
 * HttpClientTestLocations protocol are handled: the path is split into a file URL and a line, the
 * file is found through the virtual file system and PSI, and the element at the start of that line
 * is returned. When the line cannot be used, the whole file is returned instead. Any failure
 * before the file is found gives an empty list.
 */
package com.intellij.httpClient.http.request.run.test;

import com.intellij.execution.Location;
import com.intellij.execution.PsiLocation;
import com.intellij.execution.testframework.sm.runner.SMTestLocator;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

import java.util.Collections;
import java.util.List;

/**
 * Finds the script line a handler-script test was defined on, from its location hint (see
 * {@link HttpClientTestLocations}).
 */
public class HttpClientTestLocator implements SMTestLocator {
  @Override
  public @NotNull List<Location> getLocation(@NotNull String protocol,
                                             @NotNull String path,
                                             @NotNull Project project,
                                             @NotNull GlobalSearchScope scope) {
    if (!HttpClientTestLocations.PROTOCOL.equals(protocol)) return Collections.emptyList();
    String fileUrl = HttpClientTestLocations.getFileUrl(path);
    int line = HttpClientTestLocations.getLine(path);
    // A missing URL or a negative line gives no location at all.
    if (fileUrl == null || line < 0) return Collections.emptyList();

    VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(fileUrl);
    PsiFile psiFile = file != null ? PsiManager.getInstance(project).findFile(file) : null;
    if (psiFile == null) return Collections.emptyList();

    Document document = PsiDocumentManager.getInstance(project).getDocument(psiFile);
    PsiElement element = null;
    if (document != null && line < document.getLineCount()) {
      element = psiFile.findElementAt(document.getLineStartOffset(line));
    }
    // findElementAt can also give null, for example at the end of the text, and that falls back to
    // the file too.
    return List.of(new PsiLocation<>(element != null ? element : psiFile));
  }
}
