// Stand-in for the XML support's HtmlXmlExtension: the XmlExtension of HTML files.
package com.intellij.xml;

import com.intellij.lang.html.HTMLLanguage;
import com.intellij.psi.PsiFile;

public class HtmlXmlExtension extends XmlExtension {
  @Override
  public boolean isAvailable(PsiFile file) {
    return file.getLanguage() == HTMLLanguage.INSTANCE;
  }
}
