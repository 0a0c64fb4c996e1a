/*
 * Reports JSX tags and text placed under a parent that the HTML nesting rules in validChildren do
 * not allow. checkTag and checkText both ask isValidParent, with text checked under the pseudo tag
 * name "#text". Parents listed in validChildren accept only their listed children. Under any other
 * parent, only tags in tagsRequiringKnownParent are reported. A tr directly inside a table also
 * gets a fix that wraps it in a tbody.
 */
package com.intellij.lang.javascript.frameworks.jsx.inspections

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.htmlInspections.HtmlLocalInspectionTool
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.psi.xml.XmlChildRole
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlText
import com.intellij.xml.isCustomTag

/**
 * A reduced port of the HTML DOM nesting rules.
 */
class JSXDomNestingInspection : HtmlLocalInspectionTool() {
  override fun checkTag(tag: XmlTag, holder: ProblemsHolder, isOnTheFly: Boolean) {
    // Custom tags such as components are never checked as children.
    if (!DialectDetector.isJSX(tag) || holder.file.isCustomTag(tag)) return
    val parent = tag.parent as? XmlTag
    // Custom parents and parents with an empty name are skipped, since their rendered children are
    // unknown.
    if (parent != null && !holder.file.isCustomTag(parent) && parent.name != "" && !isValidParent(tag.name, parent.name)) {
      // Highlights only the start tag name when it can be found, else the whole tag.
      val problemElement = XmlChildRole.START_TAG_NAME_FINDER.findChild(tag.node)?.psi ?: tag
      // For example, in <table><tr>, validChildren["table"] lacks "tr", so the tag is reported,
      // and wrapping it in tbody is offered because tbody's set contains "tr".
      if (parent.name == "table" && tag.name == "tr") {
        holder.registerProblem(problemElement, JavaScriptBundle.message("jsx.dom.nesting.inspection.message.tr", tag.name, parent.name), SurroundWithTagFix("tbody"))
      }
      else {
        holder.registerProblem(problemElement, JavaScriptBundle.message("jsx.dom.nesting.inspection.message", tag.name, parent.name))
      }
    }
  }

  override fun checkText(text: XmlText, holder: ProblemsHolder, isOnTheFly: Boolean) {
    if (!DialectDetector.isJSX(text)) return
    val parent = text.parent as? XmlTag
    // Text inside <tr> is reported because the tr set lacks "#text". Text inside <div> passes,
    // because div has no entry and "#text" is not in tagsRequiringKnownParent.
    if (parent != null && !holder.file.isCustomTag(parent) && !isValidParent("#text", parent.name)) {
      holder.registerProblem(text, JavaScriptBundle.message("jsx.dom.nesting.inspection.message.text", parent.name))
    }
  }

  private fun isValidParent(tagName: String, parentTagName: String): Boolean {
    // isValidParent("span", "table") is false because table is listed and lacks span.
    // isValidParent("td", "div") is false because div is unlisted and td requires a known parent.
    // isValidParent("span", "div") is true.
    return validChildren[parentTagName]?.contains(tagName) ?: (tagName !in tagsRequiringKnownParent)
  }

  companion object {
    /**
     * Keys are parent tag names, and each value is the full set of children allowed under that
     * parent.
     */
    val validChildren = mapOf(
      "select" to setOf("option", "optgroup", "#text"),
      "optgroup" to setOf("option", "#text"),
      "option" to setOf("#text"),
      "tr" to setOf("th", "td", "style", "script", "template"),
      "tbody" to setOf("tr", "style", "script", "template"),
      "thead" to setOf("tr", "style", "script", "template"),
      "tfoot" to setOf("tr", "style", "script", "template"),
      "table" to setOf("caption", "colgroup", "tbody", "tfoot", "thead", "style", "script", "template"),
      "colgroup" to setOf("col", "template"),
      "head" to setOf("base", "basefont", "bgsound", "link", "meta", "title", "noscript", "noframes", "style", "script", "template"),
      "html" to setOf("head", "body", "frameset"),
      "frameset" to setOf("frame")
    )

    // Tags which are valid only inside a parent listed in validChildren;
    // under any other parent they are reported. Other tags under unknown
    // parents are accepted, so code where the element is later put inside
    // a known parent (e.g. a component) doesn't get false positives.
    val tagsRequiringKnownParent = setOf(
      "body",
      "caption",
      "col",
      "colgroup",
      "frameset",
      "frame",
      "head",
      "html",
      "tbody",
      "td",
      "tfoot",
      "th",
      "thead",
      "tr")
  }
}
