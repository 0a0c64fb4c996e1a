// Stand-in for the host platform's ExceptionWithAttachments: marks an exception that carries attachments for error reports.
package com.intellij.openapi.diagnostic;

public interface ExceptionWithAttachments {
}
