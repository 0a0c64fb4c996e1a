/*
 * Quick fix that wraps the tag containing the problem element in a new, empty tag named tagName.
 * The inspection offers it as "tbody" for a tr placed directly in a table.
 */
package com.intellij.lang.javascript.frameworks.jsx.inspections

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag

class SurroundWithTagFix(val tagName: String) : LocalQuickFix {
  override fun getName(): String {
    return JavaScriptBundle.message("intention.name.surround.with.tag", tagName)
  }

  override fun getFamilyName(): String {
    return JavaScriptBundle.message("intention.family.name.surround.with.tag")
  }

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    val element = descriptor.psiElement!!
    // The false argument lets the element itself count as the tag when it is an XmlTag rather than
    // its name token.
    val innerTag = PsiTreeUtil.getParentOfType(element, XmlTag::class.java, false)!!
    val tag = JSXElementFactory.createJSXElementFromText(element.project, element.containingFile.language, "<$tagName></$tagName>") as XmlTag
    // The inner tag is added into the new tag first. The replace then puts the new tag where the
    // inner tag stood.
    tag.add(innerTag)
    innerTag.replace(tag)
  }
}
