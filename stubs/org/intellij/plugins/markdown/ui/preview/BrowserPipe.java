// Stand-in for the Markdown plug-in's BrowserPipe: messages of a type sent from the preview page to the handlers subscribed to it.
package org.intellij.plugins.markdown.ui.preview;

import org.jetbrains.annotations.NotNull;

public interface BrowserPipe {
  void subscribe(@NotNull String type, @NotNull Handler handler);

  void removeSubscription(@NotNull String type, @NotNull Handler handler);

  interface Handler {
    /** False when the message was handled and the page should not go on with it. */
    boolean processMessageReceived(@NotNull String data);
  }
}
