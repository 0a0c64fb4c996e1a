package com.intellij.swagger.endpoints

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * An endpoint's fragment prepared for its documentation preview: the in-memory file and its document.
 */
class SwEndpointDocumentationRequest(val project: Project, val file: VirtualFile, val document: Document)
