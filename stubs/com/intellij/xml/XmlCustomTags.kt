// Stand-in for the XML support's custom-tag check: whether a tag of the file is a custom element (a component, not HTML).
package com.intellij.xml

import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlTag

fun PsiFile.isCustomTag(tag: XmlTag): Boolean = (tag.descriptor as? XmlCustomElementDescriptor)?.isCustomElement == true
