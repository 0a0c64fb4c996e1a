// Stand-in for the CSS plug-in's CssFile: a stylesheet file.
package com.intellij.psi.css;

import com.intellij.psi.PsiFile;

public interface CssFile extends PsiFile {
}
