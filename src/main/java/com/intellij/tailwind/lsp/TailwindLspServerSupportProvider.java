/*
 * Decides, for each opened file, whether to start a Tailwind language server for that file's base
 * project directory. fileOpened passes only when the project uses a local or WSL Node.js
 * interpreter, isSupportedFile accepts the file, and a valid package.json in the same base
 * directory resolves an installed Tailwind package. It then asks the starter for a server
 * described by TailwindLspServerDescriptor for that directory. isSupportedFile combines the
 * platform's CSS/HTML/JavaScript language checks with language ids the user has added in
 * TailwindSettings.
 */
package com.intellij.tailwind.lsp;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.interpreter.wsl.WslNodeInterpreter;
import com.intellij.javascript.nodejs.packageJson.PackageJsonFileManager;
import com.intellij.lang.css.CSSLanguage;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.openapi.project.BaseProjectDirectories;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.lsp.api.LspServerDescriptor;
import com.intellij.platform.lsp.api.LspServerSupportProvider;
import com.intellij.psi.PsiManager;
import com.intellij.tailwind.settings.TailwindSettings;
import com.intellij.tailwind.util.TailwindUtil;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;

public class TailwindLspServerSupportProvider implements LspServerSupportProvider {
  @Override
  public void fileOpened(@NotNull Project project, @NotNull VirtualFile file, @NotNull LspServerStarter serverStarter) {
    var nodeJsInterpreter = NodeJsInterpreterManager.getInstance(project).getInterpreter();
    // Only local and WSL interpreters pass; any other interpreter kind, or no interpreter at all
    // (instanceof is false for null), stops here without a server.
    if (!(nodeJsInterpreter instanceof NodeJsLocalInterpreter ||
          nodeJsInterpreter instanceof WslNodeInterpreter)) {
      return;
    }
    if (!isSupportedFile(project, file)) {
      return;
    }

    var baseDirectory = BaseProjectDirectories.getInstance(project).getBaseDirectoryFor(file);
    if (baseDirectory == null) {
      return;
    }

    // The loop returns after the first matching package.json, so at most one descriptor is
    // requested per opened file.
    for (VirtualFile packageJsonFile : PackageJsonFileManager.getInstance(project).getValidPackageJsonFiles()) {
      // A package.json under a different base directory is ignored even if it uses Tailwind, which
      // keeps each server tied to the directory of the opened file.
      if (baseDirectory.equals(BaseProjectDirectories.getInstance(project).getBaseDirectoryFor(packageJsonFile)) &&
          TailwindUtil.isTailwindProject(project, packageJsonFile)) {
        serverStarter.ensureServerStarted(
          new TailwindLspServerDescriptor(project, baseDirectory)
        );
        return;
      }
    }
  }

  static boolean isSupportedFile(@NotNull Project project, @NotNull VirtualFile file) {
    return isStandardSupportedLanguage(project, file) ||
           isCustomSupportedLanguage(project, file);
  }

  private static boolean isStandardSupportedLanguage(@NotNull Project project, @NotNull VirtualFile file) {
    var viewProvider = PsiManager.getInstance(project).findViewProvider(file);
    if (viewProvider != null) {
      // A file can carry several languages, such as HTML with embedded JavaScript; any one of them
      // being a kind of CSS, HTML or JavaScript is enough, and isKindOf also accepts their
      // dialects.
      for (var language : viewProvider.getLanguages()) {
        if (language.isKindOf(CSSLanguage.INSTANCE) ||
            language.isKindOf(HTMLLanguage.INSTANCE) ||
            language.isKindOf(JavascriptLanguage.INSTANCE)) {
          return true;
        }
      }
    }

    // Fallback for Pug/Jade templates, matched by extension; lowercasing makes "PUG" match as well
    // as "pug".
    var fileExtension = StringUtil.toLowerCase(file.getExtension());
    return ArrayUtil.contains(fileExtension, "pug", "jade");
  }

  private static boolean isCustomSupportedLanguage(@NotNull Project project, @NotNull VirtualFile file) {
    String fileLanguageId = LspServerDescriptor.Companion.getLanguageId(file);
    // An empty id means the platform has no language id for the file, so the settings lookup is
    // skipped.
    return !fileLanguageId.isEmpty() && TailwindSettings.hasCustomLanguage(project, fileLanguageId);
  }
}
