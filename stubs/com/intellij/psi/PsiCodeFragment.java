// Stand-in for the host platform's PsiCodeFragment: a piece of code edited outside any file (a table cell, a watch), parsed as a file of its own.
package com.intellij.psi;

public interface PsiCodeFragment extends PsiFile {
}
