// Stand-in for the Markdown plug-in's MarkdownBrowserPreviewExtension: an addition to a preview panel, made by providers registered under org.intellij.markdown.browserPreviewExtensionProvider.
package org.intellij.plugins.markdown.extensions;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.intellij.plugins.markdown.ui.preview.MarkdownHtmlPanel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MarkdownBrowserPreviewExtension extends Disposable {
  interface Provider {
    ExtensionPointName<Provider> EP = ExtensionPointName.create("org.intellij.markdown.browserPreviewExtensionProvider");

    @Nullable MarkdownBrowserPreviewExtension createBrowserExtension(@NotNull MarkdownHtmlPanel panel);
  }
}
