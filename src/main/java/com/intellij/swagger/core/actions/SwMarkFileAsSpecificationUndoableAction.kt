package com.intellij.swagger.core.actions

import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.command.undo.UndoableAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.pointers.VirtualFilePointer
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.model.SwUserDefinedSpecifications

/**
 * Gives a file the specification type the user chose (redo) and takes it back to the type it had
 * before (undo). It changes no document, so it is undone globally.
 */
class SwMarkFileAsSpecificationUndoableAction(
  private val vfsPointer: VirtualFilePointer,
  private val previousSpecificationType: SwSpecificationType,
  private val newSpecificationType: SwSpecificationType,
  private val project: Project,
) : UndoableAction {
  override fun undo() {
    project.service<SwUserDefinedSpecifications>().markAsSpecification(vfsPointer, previousSpecificationType)
  }

  override fun redo() {
    project.service<SwUserDefinedSpecifications>().markAsSpecification(vfsPointer, newSpecificationType)
  }

  override fun getAffectedDocuments(): Array<DocumentReference>? = null

  override fun isGlobal(): Boolean = true
}
