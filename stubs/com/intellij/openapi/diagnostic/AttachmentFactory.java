// Stand-in for the host platform's AttachmentFactory: makes attachments for error reports.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;

public final class AttachmentFactory {
  private AttachmentFactory() {
  }

  /** An attachment named "context.txt" holding the given values' text, one a line. */
  public static @NotNull Attachment createContext(@NotNull Object start, Object @NotNull ... more) {
    StringBuilder text = new StringBuilder(String.valueOf(start));
    for (Object value : more) text.append('\n').append(value);
    return new Attachment("context.txt", text.toString());
  }
}
