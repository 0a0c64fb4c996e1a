/*
 * Quick fix that records a user-defined specification type for the file holding the problem. It
 * wraps the file in a virtual-file pointer whose lifetime is tied to the
 * SwUserDefinedSpecifications service. It then applies the change as an undoable action inside a
 * named command. Last, it restarts highlighting so the inspection re-runs against the new type.
 */
package com.intellij.swagger.core.inspections

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.util.IntentionName
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.pointers.VirtualFilePointer
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.actions.SwMarkFileAsSpecificationUndoableAction
import com.intellij.swagger.core.model.SwUserDefinedSpecifications

internal class SwMarkAsSpecificationFix(
    @IntentionName private val fixName: String,
    private val givenPriority: PriorityAction.Priority,
    private val lastKnownSpecificationType: SwSpecificationType,
    private val givenSpecificationType: SwSpecificationType
) : LocalQuickFix, PriorityAction {

    override fun getFamilyName(): String = SwaggerBundle.message("inspection.maybe.specification.name")

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
        return IntentionPreviewInfo.EMPTY
    }

    override fun getName(): @IntentionName String = fixName

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        val virtualFile = descriptor.psiElement.containingFile.virtualFile
        // The pointer follows the file through renames and moves, and is disposed together with
        // the project service passed as its parent.
        val vfsPointer = VirtualFilePointerManager.getInstance().create(
            virtualFile,
            project.service<SwUserDefinedSpecifications>(),
            null
        )
        markFileWithUndoSupport(vfsPointer, lastKnownSpecificationType, givenSpecificationType, project)
    }

    override fun getPriority(): PriorityAction.Priority = givenPriority

    private fun markFileWithUndoSupport(
        vfsPointer: VirtualFilePointer,
        previouslyKnownSpecificationType: SwSpecificationType,
        newSpecificationType: SwSpecificationType,
        project: Project
    ) {
        // Running inside a command makes the change one entry in the undo history, titled by the
        // text chosen below.
        CommandProcessor.getInstance().executeCommand(
            project,
            {
                val undoAction = SwMarkFileAsSpecificationUndoableAction(
                    vfsPointer,
                    previouslyKnownSpecificationType,
                    newSpecificationType,
                    project
                )
                // The change is applied right away through redo, then registered so that Undo
                // calls the action's undo to restore the previous type.
                undoAction.redo()
                UndoManager.getInstance(project).undoableActionPerformed(undoAction)
            },
            if (previouslyKnownSpecificationType is SwSpecificationType.NONE)
                SwaggerBundle.message("action.SwMarkFileAsSpecificationAction.text")
            else
                SwaggerBundle.message("actions.unmark.as.specification.title"),
            "swagger.markAsSecondarySpecification"
        )
        // Run after the command so that highlighting and this inspection's problems reflect the
        // new type at once.
        DaemonCodeAnalyzer.getInstance(project).restart()
    }
}
