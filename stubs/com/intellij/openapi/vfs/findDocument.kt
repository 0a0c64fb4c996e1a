// Stand-in for the host platform's VirtualFile.findDocument: the document of a file, null for files that have none.
@file:JvmName("VirtualFileDocuments")

package com.intellij.openapi.vfs

import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager

fun VirtualFile.findDocument(): Document? = FileDocumentManager.getInstance().getDocument(this)
