// Stand-in for the Markdown plug-in's MarkdownHtmlPanel: the preview panel of a markdown file, with the pipe to its page.
package org.intellij.plugins.markdown.ui.preview;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

public interface MarkdownHtmlPanel extends Disposable {
  @Nullable Project getProject();

  /** The messages between the page and the IDE; null when the panel has none. */
  @Nullable BrowserPipe getBrowserPipe();
}
