package com.intellij.httpClient.postman.converter

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * The extensions of the files searched for Postman collections and environments.
 */
internal val extensions: List<String> = listOf("json")

/**
 * A Postman file offered in the conversion dialog; [view] is the text the dialog shows for it.
 */
data class PostmanFile(val virtualFile: VirtualFile, val view: String, val project: Project)

/**
 * Shows a path relative to the project's base folder; a path outside it stays whole.
 */
fun String.toView(basePath: String?): String =
  if (basePath != null && startsWith("$basePath/")) substring(basePath.length + 1) else this
