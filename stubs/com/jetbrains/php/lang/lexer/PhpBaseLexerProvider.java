// Stand-in for the PHP plug-in's PhpBaseLexerProvider: gives the base lexer for a PHP file, or null to leave it to the default one.
package com.jetbrains.php.lang.lexer;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

public interface PhpBaseLexerProvider {
  @Nullable Lexer getBaseLexer(@Nullable Project project, @Nullable VirtualFile virtualFile);
}
