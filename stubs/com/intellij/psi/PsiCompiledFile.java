// Stand-in for the host platform's PsiCompiledFile: a file whose tree is built from compiled code.
package com.intellij.psi;

public interface PsiCompiledFile extends PsiFile {
}
