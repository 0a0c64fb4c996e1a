package com.intellij.lang.javascript.flow.lsp

import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PathUtil

import java.io.File
import java.net.URI

import org.eclipse.lsp4j.Position

private const val SAVE_DELAY = 2000

const val LANGUAGE_ID = "javascript"

/**
 * LSP positions are zero-based line and column; for example, offset 15 on a line starting at
 * offset 10 gives column 5.
 */
fun getPositionByOffset(document: Document, offset: Int) = document.getLineNumber(offset).let { lineNumber ->
  Position(lineNumber, offset - document.getLineStartOffset(lineNumber))
}

fun toURI(file: VirtualFile): String = canonicalizePath(file.path).let {
  "file://" + if (it.startsWith("/")) it else "/$it"
}

fun canonicalizePath(uri: String): String = PathUtil.driveLetterToLowerCase(uri.replace('\\', '/'))

/**
 * Reverses toURI: the URI is parsed and normalized into a platform file path.
 */
fun toPath(uri: String): String = File(URI(uri)).normalize().path
