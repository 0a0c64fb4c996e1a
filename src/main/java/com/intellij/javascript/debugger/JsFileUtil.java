/*
 * Stateless helpers for the JavaScript debugger. They cover shortening file paths and titles for
 * display, classifying file types as script, HTML or template, asking the built-in web server
 * whether it serves a URL, checking whether an editor line has code a breakpoint can stop on, and
 * recognising NW.js browser entries.
 */
package com.intellij.javascript.debugger;

import com.intellij.ide.browsers.BrowserFamily;
import com.intellij.ide.browsers.WebBrowser;
import com.intellij.javascript.debugger.breakpoints.JavaScriptTemplateLanguageHandler;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Url;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xml.util.HtmlUtil;

import java.io.File;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.ide.BuiltInServerManager;
import org.jetbrains.ide.BuiltInServerManagerImpl;

public final class JsFileUtil {
  private JsFileUtil() {
  }

  @NotNull
  public static String getShortenedFilePath(@NotNull VirtualFile file, @NotNull Project project) {
    // Files outside the local file system have no path to shorten, so their URL is shown instead.
    if (!file.isInLocalFileSystem()) {
      return file.getUrl();
    }

    // The relative path is null when the file is not under the project base directory; the path is
    // then shown relative to the user's home.
    final String projectRelativePath = VfsUtilCore.getRelativePath(file, project.getBaseDir(), File.separatorChar);
    return projectRelativePath == null ? FileUtil.getLocationRelativeToUserHome(file.getPath()) : projectRelativePath;
  }

  public static final int MAX_TITLE_LENGTH = 150;

  @NotNull
  public static String trimTitle(@NotNull String url) {
    // Cuts characters from the middle, so text up to 150 chars stays whole and longer text keeps
    // its start and end.
    return StringUtil.trimMiddle(url, MAX_TITLE_LENGTH);
  }

  @Contract("_, null -> null")
  public static OpenFileDescriptor createNavigatable(@NotNull Project project, @Nullable VirtualFile file) {
    return file == null ? null : new OpenFileDescriptor(project, file);
  }

  public static boolean isOnBuiltInWebServer(@NotNull Url url) {
    return BuiltInServerManager.getInstance().isOnBuiltInWebServer(url);
  }

  public static boolean isOnBuiltInWebServerByAuthority(@NotNull String authority) {
    return BuiltInServerManagerImpl.isOnBuiltInWebServerByAuthority(authority);
  }

  public static boolean isScript(@NotNull final FileType fileType) {
    // && binds tighter than ||, so Dart needs both the name and the "dart" extension to match.
    return DialectDetector.JAVASCRIPT_FILE_TYPES.contains(fileType) || fileType.getName().equals("Dart") && fileType.getDefaultExtension().equals("dart");
  }

  public static boolean isHtmlOrJavaScript(@NotNull VirtualFile file) {
    final FileType fileType = file.getFileType();
    return HtmlUtil.isHtmlFile(file) || DialectDetector.JAVASCRIPT_FILE_TYPES.contains(fileType);
  }

  public static boolean isHtmlOrTemplateFile(@NotNull VirtualFile file) {
    return HtmlUtil.isHtmlFile(file) || isTemplateFileType(file.getFileType());
  }

  /**
   * True as soon as any registered template handler claims the type; with no handlers registered
   * it returns false.
   */
  public static boolean isTemplateFileType(FileType fileType) {
    for (JavaScriptTemplateLanguageHandler handler : JavaScriptTemplateLanguageHandler.EP_NAME.getExtensionList()) {
      if (handler.isTemplateFileType(fileType)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Walks the PSI elements on the line. Whitespace and anything inside a comment are skipped. When
   * requireJsElement is set, an element only counts if it or an ancestor is a JSElement. Returning
   * false from the callback stops the walk at the first match.
   */
  public static boolean containsDebuggableElement(final int line,
                                                  @NotNull Project project,
                                                  @NotNull Document document,
                                                  final boolean requireJsElement) {
    // The lambda cannot assign a local variable, so the result is held in a Ref.
    final Ref<Boolean> result = Ref.create(false);
    XDebuggerUtil.getInstance().iterateLine(project, document, line, element -> {
      if (!(element instanceof PsiWhiteSpace) && PsiTreeUtil.getParentOfType(element, PsiComment.class, false) == null) {
        if (requireJsElement) {
          JSElement jsElement = PsiTreeUtil.getParentOfType(element, JSElement.class, false);
          if (jsElement != null) {
            result.set(true);
            return false;
          }
          else {
            return true;
          }
        }
        else {
          result.set(true);
          return false;
        }
      }
      else {
        return true;
      }
    });
    return result.get();
  }

  public static boolean isWebKitRuntime(@NotNull WebBrowser browser) {
    // Only entries in the Chrome family can be NW.js runtimes.
    if (browser.getFamily() != BrowserFamily.CHROME) {
      return false;
    }

    String browserPath = browser.getPath();
    // Each name matches either as the whole path or as its last '/'-separated segment, except
    // nw.exe, which only matches after a '/'.
    return browserPath != null &&
           (browserPath.equals("node-webkit") || browserPath.endsWith("/node-webkit") ||
            browserPath.equals("nw") || browserPath.endsWith("/nw") ||
            browserPath.equals("nwjs") || browserPath.endsWith("/nwjs") ||
            browserPath.endsWith("/nw.exe"));
  }
}
