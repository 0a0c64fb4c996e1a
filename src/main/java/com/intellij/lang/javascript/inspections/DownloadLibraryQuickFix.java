package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.ui.BrowserHyperlinkListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.jetbrains.annotations.NotNull;

/**
 * Downloads the library a problem's URL names ({@code <script src="https://.../lib.js">}) into the folder of the file,
 * under the URL's last path segment, so that its symbols resolve.
 */
public class DownloadLibraryQuickFix implements LocalQuickFix {
  private static final Logger LOG = Logger.getInstance(DownloadLibraryQuickFix.class);

  @Override
  public @NotNull String getFamilyName() {
    return JavaScriptBundle.message("javascript.download.library");
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    String url = StringUtil.unquoteString(descriptor.getPsiElement().getText().trim());
    PsiFile file = descriptor.getPsiElement().getContainingFile();
    VirtualFile folder = file != null && file.getVirtualFile() != null ? file.getVirtualFile().getParent() : null;
    String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
    String name = path.substring(path.lastIndexOf('/') + 1);
    if (folder == null || StringUtil.isEmpty(name)) return;
    try (InputStream stream = URI.create(url).toURL().openStream()) {
      byte[] content = stream.readAllBytes();
      WriteAction.run(() -> {
        VirtualFile target = folder.findChild(name);
        if (target == null) target = folder.createChildData(this, name);
        target.setBinaryContent(content);
      });
    }
    catch (IOException | IllegalArgumentException e) {
      LOG.warn("Could not download " + url, e);
    }
  }

  /**
   * Shows the message (HTML; its links open in the browser) in a balloon of the message type's colours above the
   * editor's caret; with fadeOut it goes by itself after a while, else it stays until it is closed.
   */
  public static void showStatus(@NotNull Project project, @NotNull Editor editor, @NotNull String message,
                                @NotNull MessageType messageType, boolean fadeOut) {
    if (editor.isDisposed()) return;
    BalloonBuilder builder =
      JBPopupFactory.getInstance().createHtmlTextBalloonBuilder(message, messageType, BrowserHyperlinkListener.INSTANCE);
    if (fadeOut) builder.setFadeoutTime(5000);
    builder.createBalloon().show(JBPopupFactory.getInstance().guessBestPopupLocation(editor), Balloon.Position.above);
  }
}
