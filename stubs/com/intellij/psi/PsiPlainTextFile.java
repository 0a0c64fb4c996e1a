// Stand-in for the host platform's PsiPlainTextFile: a file of a language with no parser (one text leaf).
package com.intellij.psi;

public interface PsiPlainTextFile extends PsiFile {
}
