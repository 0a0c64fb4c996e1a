// Stand-in for the host platform's WebBrowserServiceImpl: the URL a browser opens for a page (here an HTML file's local file URL).
package com.intellij.ide.browsers.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

public final class WebBrowserServiceImpl {
  private static final Set<String> PAGE_EXTENSIONS = Set.of("html", "htm", "xhtml");

  private WebBrowserServiceImpl() {
  }

  public static @Nullable Url getDebuggableUrl(@Nullable PsiElement context) {
    PsiFile file = context == null ? null : context.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    if (virtualFile == null || virtualFile.getExtension() == null || !PAGE_EXTENSIONS.contains(virtualFile.getExtension().toLowerCase())) {
      return null;
    }
    return Urls.newLocalFileUrl(virtualFile);
  }
}
