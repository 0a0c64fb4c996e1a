package com.intellij.swagger.core.visualEditing

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Carries the editors' mouse events to the visual editing gutter renderers of the project. It is the parent disposable of the
 * mouse listeners and of the settings subscription.
 */
@Service(Service.Level.PROJECT)
class SwVisualEditingActionsService(private val project: Project, val coroutineScope: CoroutineScope) : Disposable {
  private val myMouseEvents = MutableSharedFlow<SwEditorMouseEvent>(extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)

  val mouseEvents: SharedFlow<SwEditorMouseEvent> = myMouseEvents.asSharedFlow()

  fun emitMouseEvent(event: SwEditorMouseEvent) {
    myMouseEvents.tryEmit(event)
  }

  override fun dispose() = Unit

  companion object {
    fun getInstance(project: Project): SwVisualEditingActionsService = project.service()
  }
}
