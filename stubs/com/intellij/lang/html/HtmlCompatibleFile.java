// Stand-in for the host platform's HtmlCompatibleFile: marks files that hold HTML (HTML and template languages over it).
package com.intellij.lang.html;

import com.intellij.psi.PsiFile;

public interface HtmlCompatibleFile extends PsiFile {
}
