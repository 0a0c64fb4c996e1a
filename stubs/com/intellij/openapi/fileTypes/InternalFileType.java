// Stand-in for the host platform's InternalFileType: marks file types that the IDE uses itself and never offers to users.
package com.intellij.openapi.fileTypes;

public interface InternalFileType {
}
