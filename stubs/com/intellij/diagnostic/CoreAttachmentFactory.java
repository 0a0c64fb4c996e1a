// Stand-in for the host platform's CoreAttachmentFactory: makes an error-report attachment from a file.
package com.intellij.diagnostic;

import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class CoreAttachmentFactory {
  private CoreAttachmentFactory() {
  }

  public static Attachment createAttachment(VirtualFile file) {
    String text;
    try {
      text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      text = e.toString();
    }
    return new Attachment(file.getPath(), text);
  }
}
