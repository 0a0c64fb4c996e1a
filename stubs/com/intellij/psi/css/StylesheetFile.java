// Stand-in for the CSS plug-in's StylesheetFile: a file of a stylesheet language (CSS, LESS, SCSS).
package com.intellij.psi.css;

import com.intellij.psi.PsiFile;

public interface StylesheetFile extends PsiFile {
}
