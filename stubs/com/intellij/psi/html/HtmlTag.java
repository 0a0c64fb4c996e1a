// Stand-in for the host platform's HtmlTag: a tag of an HTML file's tree.
package com.intellij.psi.html;

import com.intellij.psi.xml.XmlTag;

public interface HtmlTag extends XmlTag {
}
