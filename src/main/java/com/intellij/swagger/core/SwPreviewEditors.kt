package com.intellij.swagger.core

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * A read-only editor over a specification fragment, used for endpoint documentation previews. The
 * caller releases it through [EditorFactory.releaseEditor].
 */
fun createOpenApiPreviewEditor(project: Project, file: VirtualFile, document: Document): Editor =
  EditorFactory.getInstance().createEditor(document, project, file, true)
