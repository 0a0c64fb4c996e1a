package com.intellij.docker

import com.intellij.openapi.components.PathMacroManager
import com.intellij.openapi.project.Project

/**
 * The project's path macros; without a project there are none.
 */
internal fun getPathMacroManager(project: Project?): PathMacroManager? = project?.let { PathMacroManager.getInstance(it) }
