// Stand-in for the host platform's XmlFile: a file whose tree is XML.
package com.intellij.psi.xml;

import com.intellij.psi.PsiFile;

public interface XmlFile extends PsiFile {
}
