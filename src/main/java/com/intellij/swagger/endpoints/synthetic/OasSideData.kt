/*
 * Holds the specification plus the in-memory file and document that a preview editor is created
 * from.
 */
package com.intellij.swagger.endpoints.synthetic

import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile

internal class OasSideData(val specification: OpenApiSpecification, val file: VirtualFile, val document: Document)
