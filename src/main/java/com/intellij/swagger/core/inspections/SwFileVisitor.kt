/*
 * Inspection visitor that offers a toggle for files that primary detection does not recognise as a
 * specification. A file the user has marked ignored gets a warning whose fix marks it back; a file
 * that only inherited detection recognises gets an information-level hint whose fix ignores it.
 * Both problems are anchored at the element found by findRootNode, and each fix carries the
 * previous and the new user-defined type.
 */
package com.intellij.swagger.core.inspections

import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.detectInheritedSpecificationType
import com.intellij.swagger.core.detectPrimarySpecificationType
import com.intellij.swagger.core.detectUserDefinedSpecificationType
import com.intellij.util.asSafely
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * For situations when spec candidate is detected others criteria of spec declaration
 * (other than "swagger" at the top-level, for example),
 * it's possible to mark the file as spec candidate with proper inspection yellow-blub
 *
 * For situation when file is detected as spec (by root-key inspection, for e.g.), but
 * user doesn't want to see it as spec, it's possible to ignore it by special blub.
 */
internal class SwFileVisitor(private val holder: ProblemsHolder) : PsiElementVisitor() {
    override fun visitFile(file: PsiFile) {
        // PSI with no backing virtual file, such as an in-memory file, gets no problem.
        val psiFile = file.virtualFile ?: return
        // Files already recognised by primary detection get nothing from this visitor.
        if (psiFile.detectPrimarySpecificationType(file) is SwSpecificationType.UNKNOWN) {
            val userDefinedFileType = file.detectUserDefinedSpecificationType()
            // The user's ignore mark is checked before inherited detection, so an ignored file is
            // only ever offered the stop-ignoring fix.
            if (userDefinedFileType is SwSpecificationType.IGNORED) {
                stopIgnoringFileFix(file, holder)
            } else if (file.detectInheritedSpecificationType() !is SwSpecificationType.UNKNOWN) {
                ignoreSpecificationFix(file, holder)
            }
        }
    }

    private fun stopIgnoringFileFix(psiFile: PsiFile, holder: ProblemsHolder) {
        // The fix records IGNORED as the previous type and sets UNKNOWN; nothing is registered if
        // no root node is found.
        findRootNode(psiFile)?.also { rootNode ->
            holder.registerProblem(
                rootNode,
                SwaggerBundle.message("inspection.maybe.specification.problem.spec.candidate.text"),
                ProblemHighlightType.WARNING,
                SwMarkAsSpecificationFix(
                    SwaggerBundle.message("action.SwMarkFileAsSpecificationIntention.name"),
                    PriorityAction.Priority.LOW,
                    SwSpecificationType.IGNORED,
                    SwSpecificationType.UNKNOWN
                )
            )
        }
    }

    private fun ignoreSpecificationFix(psiFile: PsiFile, holder: ProblemsHolder) {
        // The mirror of the fix above: previous type UNKNOWN, new type IGNORED.
        findRootNode(psiFile)?.also { rootNode ->
            holder.registerProblem(
                rootNode,
                SwaggerBundle.message("inspection.maybe.specification.problem.stop.considering.spec.text"),
                ProblemHighlightType.INFORMATION,
                SwMarkAsSpecificationFix(
                    SwaggerBundle.message("actions.ignore.mark.as.specification.title"),
                    PriorityAction.Priority.LOW,
                    SwSpecificationType.UNKNOWN,
                    SwSpecificationType.IGNORED
                )
            )
        }
    }

    /**
     * For example, YAML starting with "swagger: '2.0'" yields the "swagger" key, an empty document
     * yields the file, and a top-level list yields the list itself; other file types yield null.
     */
    private fun findRootNode(psiFile: PsiFile): PsiElement? {
        return when (psiFile) {
            is YAMLFile -> {
                // Only the first document of a multi-document YAML file is considered.
                val topLevelValue = psiFile.documents
                    .firstOrNull()
                    ?.topLevelValue
                when (topLevelValue) {
                    null -> psiFile
                    else -> topLevelValue.asSafely<YAMLMapping>()
                        ?.keyValues
                        ?.firstOrNull()
                        ?.key ?: topLevelValue
                }
            }
            is JsonFile -> {
                // As in the YAML branch: the first property name, then the top-level value, then
                // the file.
                val topLevelValue = psiFile.topLevelValue
                when (topLevelValue) {
                    null -> psiFile
                    else -> topLevelValue.asSafely<JsonObject>()
                        ?.propertyList
                        ?.firstOrNull()
                        ?.nameElement ?: topLevelValue
                }
            }
            else -> null
        }
    }
}
