package com.intellij.lang.javascript.frameworks.jsx

import com.intellij.lang.javascript.psi.JSXmlLiteralExpression
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlChildRole
import com.intellij.psi.xml.XmlTag
import com.intellij.xml.util.HtmlUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private val LOG = Logger.getInstance("#com.intellij.lang.javascript.frameworks.jsx.JSXCopyPasteTagProcessor")

/** The smart-keys options the JSX paste runs under. */
class EditorSmartKeysConfigurable {
  companion object {
    /** The option turning HTML pasted into JSX code into JSX (JSEditorOptions.CONVERT_HTML_TO_JSX). */
    const val convertHtmlToJsx: String = "CONVERT_HTML_TO_JSX"
  }
}

/** The progress of a paste task: the action checks [progressIndicator] between its steps. */
class PasteTaskScope(val progressIndicator: ProgressIndicator)

/**
 * Runs the action of the option's paste step with its own progress indicator; the action's false result (the step not done)
 * is logged.
 */
suspend fun task(option: String,
                 @NlsContexts.ProgressTitle title: String,
                 cancellable: Boolean,
                 action: suspend PasteTaskScope.() -> Boolean) {
  val indicator = EmptyProgressIndicator()
  val done = PasteTaskScope(indicator).action()
  if (!done) LOG.debug("$option: '$title' not done (cancellable: $cancellable, cancelled: ${indicator.isCanceled})")
}

/** Commits the project's documents and runs the action as a write command, on the event thread; false when the project is gone. */
suspend fun smartCommitAndWriteAction(project: Project, action: () -> Unit): Boolean =
  withContext(Dispatchers.EDT) {
    if (project.isDisposed) return@withContext false
    PsiDocumentManager.getInstance(project).commitAllDocuments()
    WriteCommandAction.runWriteCommandAction(project, null, null, { action() })
    true
  }

fun XmlTag.findAttribute(name: String): XmlAttribute? = getAttribute(name)

/** A single (void) HTML tag such as `<br>` written without the empty tag end. */
fun XmlTag.isEmptyXmlTag(): Boolean =
  HtmlUtil.isSingleHtmlTag(this, true) && XmlChildRole.EMPTY_TAG_END_FINDER.findChild(node) == null

/** The JSX literals in attribute values of the tag and the tags inside it (`{<b/>}`), to be taken out of pasted HTML. */
fun collectJsxLiteralExpressions(tag: XmlTag): List<JSXmlLiteralExpression> =
  PsiTreeUtil.findChildrenOfType(tag, XmlAttribute::class.java).flatMap {
    PsiTreeUtil.findChildrenOfType(it, JSXmlLiteralExpression::class.java)
  }

/** Closes a single tag: its start tag's `>` becomes `/>`. */
fun setSingleEmptyElement(tag: XmlTag) {
  val end = XmlChildRole.START_TAG_END_FINDER.findChild(tag.node) ?: return
  val sample = JSChangeUtil.createStatementFromTextWithContext("<${tag.name}/>", tag)?.psi?.firstChild ?: return
  val emptyEnd = XmlChildRole.EMPTY_TAG_END_FINDER.findChild(sample.node) ?: return
  end.treeParent?.replaceChild(end, emptyEnd.copyElement())
}
