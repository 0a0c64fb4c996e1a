package com.intellij.swagger.core.actions

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs the schema-coordinates lookups of [SwCopyJsonSchemaCoordinatesAction] in the project's
 * scope, so they stop when the project closes.
 */
@Service(Service.Level.PROJECT)
class SwCopyMetaService(@Suppress("unused") private val project: Project, private val scope: CoroutineScope) {
  fun launchComputation(computation: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = computation)
}
