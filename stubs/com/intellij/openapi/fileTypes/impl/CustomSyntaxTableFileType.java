// Stand-in for the host platform's CustomSyntaxTableFileType: a file type highlighted by a syntax table.
package com.intellij.openapi.fileTypes.impl;

import com.intellij.ide.highlighter.custom.SyntaxTable;
import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;

public interface CustomSyntaxTableFileType extends FileType {
  @NotNull SyntaxTable getSyntaxTable();
}
