// Stand-in for the microservices plug-in's UrlPathInlayAction: an action offered from a URL path's inlay hint (extension point).
package com.intellij.microservices.url.inlay;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.awt.event.MouseEvent;

public interface UrlPathInlayAction {
  ExtensionPointName<UrlPathInlayAction> EP_NAME = new ExtensionPointName<>("com.intellij.microservices.urlInlayAction");

  @NotNull Icon getIcon();

  @NotNull String getName();

  void actionPerformed(@NotNull PsiFile file, @NotNull Editor editor, @NotNull UrlPathInlayHint urlPathInlayHint, @NotNull MouseEvent mouseEvent);

  boolean isAvailable(@NotNull PsiFile file, @NotNull UrlPathInlayHint urlPathInlayHint);
}
