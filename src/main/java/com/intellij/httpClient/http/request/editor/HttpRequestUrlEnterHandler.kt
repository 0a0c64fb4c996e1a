/*
 * Changes how Enter behaves inside the request target (URL) of HTTP request files. preprocessEnter
 * runs first: when the caret is inside the target, not at its end, it sets an editor flag, and for
 * a split-line action it moves the break point to the nearest URL segment boundary just after '/',
 * '?' or '&'. postProcessEnter then consumes the flag and adds continuation indentation to the new
 * line. The flag is the only state shared between the two calls.
 */
package com.intellij.httpClient.http.request.editor

import com.intellij.application.options.CodeStyle
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegateAdapter
import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.editor.actions.SplitLineAction
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import kotlin.math.abs

class HttpRequestUrlEnterHandler : EnterHandlerDelegateAdapter() {
  companion object {
    /**
     * Cleared in postProcessEnter or when no split point exists, so indentation is added only for
     * Enter presses that started inside a URL.
     */
    private val HTTP_CLIENT_INDENT_KEY = Key.create<Boolean>("http.client.indent.after.enter.key")

    private val separators = setOf('/', '?', '&')
  }

  override fun preprocessEnter(
    file: PsiFile,
    editor: Editor,
    caretOffset: Ref<Int>,
    caretAdvance: Ref<Int>,
    dataContext: DataContext,
    originalHandler: EditorActionHandler?
  ): EnterHandlerDelegate.Result {
    if (file !is HttpRequestPsiFile) {
      return EnterHandlerDelegate.Result.Continue
    }
    // Commit first so the PSI lookup below sees the current document text.
    PsiDocumentManager.getInstance(file.project).commitDocument(editor.document)
    val caret = caretOffset.get()!!
    // Non-strict lookup: the target only has to contain the caret, not start at it.
    val requestTarget = PsiTreeUtil.findElementOfClassAtOffset(file, caret, HttpRequestTarget::class.java, false)
                        ?: return EnterHandlerDelegate.Result.Continue

    // Enter right at the end of the URL is an ordinary line break, left to other handlers.
    if (requestTarget.textRange.endOffset == caret) return EnterHandlerDelegate.Result.Continue

    editor.putUserData(HTTP_CLIENT_INDENT_KEY, true)
    val isSplit = DataManager.getInstance().loadFromDataContext(dataContext, SplitLineAction.SPLIT_LINE_KEY) == true

    if (isSplit) {
      // Move the caret to the closest URL part boundary next to a separator
      val text = editor.document.charsSequence
      // Scans left over characters that are neither whitespace nor separators; the last index
      // reached starts the current segment and is kept only if a separator precedes it and that
      // separator is not itself preceded by whitespace. For "a/bc/de" with caret 3 the scan stops
      // at '/' (index 1), giving 2.
      val leftIndex = (caret downTo 0).asSequence()
        .takeWhile { !text[it].isWhitespace() && text[it] !in separators }
        .lastOrNull()?.takeIf { it > 0 && text[it - 1] in separators && (it < 2 || !text[it - 2].isWhitespace()) }

      // A caret on a separator followed by non-whitespace breaks right after it; otherwise the
      // scan finds the segment end and adds 2 to land past the next separator. For "a/bc/de" with
      // caret 3 the segment ends at 3 and '/' sits at 4, giving 5.
      val rightIndex = if (caret < text.length - 1 && text[caret] in separators && !text[caret + 1].isWhitespace()) {
        caret + 1
      } else {
        (caret..text.length - 1).asSequence()
          .takeWhile { !text[it].isWhitespace() && text[it] !in separators }
          .lastOrNull()?.takeIf { it < text.length - 1 && text[it + 1] in separators && (it > text.length - 3 || !text[it + 2].isWhitespace()) }?.plus(2)
      }
      // The nearer candidate wins, and minByOrNull keeps the left one on ties: in the example, 2
      // (distance 1) beats 5 (distance 2). With no candidate, Enter is stopped and the flag is
      // dropped.
      val newCaretPosition = listOfNotNull(leftIndex, rightIndex).minByOrNull { abs(caret - it) } ?: run {
        editor.putUserData(HTTP_CLIENT_INDENT_KEY, null)
        return EnterHandlerDelegate.Result.Stop
      }

      caretOffset.set(newCaretPosition)
    }
    return EnterHandlerDelegate.Result.Default
  }

  override fun postProcessEnter(
    file: PsiFile,
    editor: Editor,
    dataContext: DataContext
  ): EnterHandlerDelegate.Result {
    if (file !is HttpRequestPsiFile) {
      return EnterHandlerDelegate.Result.Continue
    }
    if (editor.getUserData(HTTP_CLIENT_INDENT_KEY) != true) {
      return EnterHandlerDelegate.Result.Continue
    }
    // Cleared before use so a later Enter outside a URL is not indented.
    editor.putUserData(HTTP_CLIENT_INDENT_KEY, null)
    val text = editor.document.charsSequence
    val caretOffset = editor.caretModel.offset
    // Skipped when a space or tab already precedes the caret, so indentation is not added twice.
    if (text.isNotEmpty() && caretOffset > 0
        && !text[caretOffset - 1].let { it == ' ' || it == '\t' }
        ) {
      val indentOptions = CodeStyle.getLanguageSettings(file, HttpRequestLanguage).indentOptions
      // Falls back to 4 spaces when the language settings have no indent options.
      val spacesCount = indentOptions?.CONTINUATION_INDENT_SIZE ?: 4
      editor.document.insertString(caretOffset, " ".repeat(spacesCount))
    }
    return EnterHandlerDelegate.Result.DefaultForceIndent
  }
}
