package com.intellij.ml.llm.intentions.conversion.editor

import com.intellij.codeInsight.generation.CommenterDataHolder
import com.intellij.codeInsight.generation.SelfManagingCommenter
import com.intellij.lang.Commenter
import com.intellij.lang.LanguageCommenters
import com.intellij.ml.llm.LLMBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.ui.EditorTextField
import com.intellij.util.LineSeparator
import com.intellij.util.concurrency.annotations.RequiresWriteLock

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EditorTransformations(
    val project: Project,
    val editor: Editor
) {

    /**
     * Inserts [text] at [offset].
     *
     * @return Offset after text insertion, [offset] + length of [text].
     */
    @RequiresWriteLock
    private fun insertLines(offset: Int, text: String): Int {
        // Computed before insertion; the result stays valid because text is inserted exactly at
        // offset.
        val end = offset + text.length

        editor.document.insertString(offset, text)

        return end
    }

    /**
     * Replaces text in interval [start, end) with [text] and moves the caret after the new text.
     */
    @RequiresWriteLock
    private fun replaceLines(start: Int, end: Int, text: String) {
        editor.document.replaceString(start, end, text)

        // The caret model cannot be used once the editor is disposed, while the document edit
        // above still applies.
        if(!editor.isDisposed) {
            editor.caretModel.moveToOffset(start + text.length)
        }
    }

    /**
     * Comments out the lines in interval [start, end] using the commenter of the file's language, see [PsiFile.getLanguage].
     * Block comments are preferred, line comments are used when the language has no block comment markers.
     *
     * @return Offset after the commented text.
     */
    @RequiresWriteLock
    private fun commentLines(start: Int, end: Int, file: PsiFile): Int {
        var newEndOffset: Int
        val commenter = LanguageCommenters.INSTANCE.forLanguage(file.language)

        val textLines = editor.document.getText(TextRange(start, end))

        // Falls back to "\n" when no separator is detected, e.g. for a single-line range.
        val separator: LineSeparator? = EditorTextField.detectLineSeparators(editor.document, textLines)
        val lineSeparatorToUse = separator?.separatorString ?: "\n"

        // Self managing commenters putting block comment on its own line
        if (commenter is SelfManagingCommenter<*>) {
            // Start and end lines are taken before insertBlockComment changes the document; the
            // last line of the inserted comment is read afterwards to place the result after it.
            val startLine = editor.document.getLineNumber(start)
            val endLine = editor.document.getLineNumber(end)
            @Suppress("UNCHECKED_CAST")
            val selfManagingCommenter = commenter as SelfManagingCommenter<CommenterDataHolder>
            val data = selfManagingCommenter.createLineCommentingState(
                startLine,
                endLine,
                editor.document,
                file
            )
            if (data != null) {
                val commentRange = selfManagingCommenter.insertBlockComment(
                    start,
                    end,
                    editor.document,
                    data
                )
                val commentEndLine = if (commentRange != null) editor.document.getLineNumber(commentRange.endOffset) else endLine
                val lineEndOffset = editor.document.getLineEndOffset(commentEndLine)
                val endLineText = editor.document.getText(TextRange(editor.document.getLineStartOffset(commentEndLine), lineEndOffset))
                // A newline is added only when the last line still has text, so the inserted
                // response starts on its own line; otherwise the existing empty line end is
                // reused.
                newEndOffset = if(endLineText.isNotBlank()) insertLines(lineEndOffset, lineSeparatorToUse) else lineEndOffset
                if(!editor.isDisposed) {
                    editor.caretModel.moveToOffset(newEndOffset)
                }
                return newEndOffset
            }
        }

        val prefix = ((LanguageCommenters.INSTANCE.forLanguage(file.language) as Commenter).blockCommentPrefix)
        val suffix = ((LanguageCommenters.INSTANCE.forLanguage(file.language) as Commenter).blockCommentSuffix)

        // Commenting starts at the beginning of the first line so a partial selection is not split
        // across the comment prefix.
        val commentAreaStart = editor.document.getLineStartOffset(editor.document.getLineNumber(start))
        val injectedTextLines = editor.document.getText(TextRange(commentAreaStart, end))

        // Block comments are preferred; with line comments each separator is followed by the
        // prefix, so every line including the first gets commented.
        val injectedTextComment = if(prefix != null && suffix != null) {
            "$prefix$lineSeparatorToUse$injectedTextLines$lineSeparatorToUse$suffix$lineSeparatorToUse"
        } else {
            val lineMarkerPrefix = (LanguageCommenters.INSTANCE.forLanguage(file.language) as Commenter).lineCommentPrefix

            // A language with neither kind of marker removes the original text instead of
            // commenting it.
            if (lineMarkerPrefix == null) ""
            else "$lineMarkerPrefix${injectedTextLines.replace(lineSeparatorToUse, lineSeparatorToUse + lineMarkerPrefix)}$lineSeparatorToUse"
        }

        editor.document.replaceString(commentAreaStart, end, injectedTextComment)

        newEndOffset = commentAreaStart + injectedTextComment.length
        if(!editor.isDisposed) {
            editor.caretModel.moveToOffset(newEndOffset)
        }
        return newEndOffset
    }

    @RequiresWriteLock
    private fun renameFile(fileName: String, extension: String, virtualFile: VirtualFile) {
        var newName = fileName
        var counter = 1
        // Checks the disk through java.io.File beside the file; with "Main" and "kt" taken, tries
        // "Main1.kt", then "Main2.kt", and so on.
        while (File(virtualFile.parent?.path, "$newName.$extension").exists()) {
            newName = fileName + counter++
        }
        virtualFile.rename(this, "$newName.$extension")
    }

    @RequiresWriteLock
    private fun reformat(textRange: TextRange, file: PsiFile) {
        // The document must be committed first so the PSI matches the inserted text before
        // reformatting.
        PsiDocumentManager.getInstance(project).commitDocument(editor.document)
        CodeStyleManager.getInstance(project).reformatText(file, listOf(textRange))
    }


    /**
     * Comments out the original text between [startOffset] and [endOffset],
     * inserts [response] right after the comment and reformats the inserted text.
     */
    fun applyConversionOnPaste(startOffset: Int, endOffset: Int, response: String, file: PsiFile) {
        WriteCommandAction.runWriteCommandAction(
            project,
            LLMBundle.message("conversion.command.name"),
            null,
            {
                CommandProcessor.getInstance().executeCommand(
                    project,
                    {
                        // The comment must go first: its returned end offset is where the response
                        // is inserted, and only that inserted range is reformatted.
                        val cs = commentLines(startOffset, endOffset, file)
                        val ic = insertLines(cs, response)
                        reformat(TextRange(cs, ic), file)
                    },
                    LLMBundle.message("conversion.command.name"),
                    null
                )
            }
        )
    }

    /**
     * Opens [file], replaces its whole text with [response] and renames it to [fileName].[extension],
     * adding a number to the name if such a file already exists.
     */
    suspend fun applyFileConversion(response: String, fileName: String, extension: String, file: PsiFile) {
        // Opening a file editor needs the EDT, so it runs there before the write action.
        withContext(Dispatchers.EDT) {
            FileEditorManager.getInstance(project).openFile(file.virtualFile, true)
        }
        WriteCommandAction.runWriteCommandAction(
            project,
            LLMBundle.message("conversion.command.name"),
            null,
            {
                CommandProcessor.getInstance().executeCommand(
                    project,
                    {
                        // Taken from the document of the opened editor, which may hold changes
                        // not yet committed to the PSI file.
                        val end = editor.document.textLength
                        replaceLines(0, end, response)
                        // Renaming after replacing the text keeps both changes in one undoable
                        // command.
                        renameFile(fileName, extension, file.virtualFile)
                    },
                    LLMBundle.message("conversion.command.name"),
                    null
                )
            }
        )
    }
}
