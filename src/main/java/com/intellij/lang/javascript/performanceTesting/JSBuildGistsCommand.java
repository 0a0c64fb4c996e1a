/*
 * Playback command that builds the JavaScript stub element gist for each acceptable file the
 * visitor base class collects. createTask checks up front that gists are enabled and throws
 * otherwise, so the command fails before any work starts rather than doing nothing. Each file runs
 * in its own short read action, looking up its PSI and calling buildGistSync, so the whole run
 * never holds one lock.
 */
package com.intellij.lang.javascript.performanceTesting;

import com.intellij.lang.javascript.index.JavaScriptIndex;
import com.intellij.lang.javascript.index.gist.JSStubElementGist;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.ui.playback.PlaybackContext;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiFileImpl;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class JSBuildGistsCommand extends VirtualFilesVisitorCommand {

  @NonNls public static final String PREFIX = "%jsBuildGists";

  public JSBuildGistsCommand(@NotNull String text, int line) {
    super(text, line);
  }

  @Override
  protected boolean isAcceptable(@NotNull VirtualFile file) {
    return JavaScriptIndex.isAcceptableFile(file);
  }

  @Override
  protected @NotNull Runnable createTask(@NotNull final List<VirtualFile> files,
                                         final @NotNull VirtualFile root,
                                         final @NotNull PlaybackContext context) {
    if (!JSStubElementGist.useStubElementGists()) {
      throw new IllegalStateException("JS gists are disabled, nothing will be calculated");
    }

    return () -> {
      for (VirtualFile file : files) {
        ReadAction.run(() -> {
          PsiFile file_ = PsiManager.getInstance(context.getProject()).findFile(file);
          // Files with no PSI, or PSI that is not a PsiFileImpl, are skipped silently, since
          // buildGistSync accepts only PsiFileImpl.
          if (file_ instanceof PsiFileImpl) {
            JSStubElementGist.getInstance(context.getProject()).buildGistSync((PsiFileImpl)file_);
          }
        });
      }
    };
  }
}
