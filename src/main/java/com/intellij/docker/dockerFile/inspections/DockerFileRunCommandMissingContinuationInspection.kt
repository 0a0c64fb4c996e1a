/*
 * Flags RUN instructions that continue onto a new line without a trailing backslash and offers a
 * fix that adds the backslashes. The visitor collects each qualifying line-break whitespace in a
 * RUN command and reports it on the element before it. A single quick fix that repairs all of them
 * at once is attached to every report. For preview, the fix is rebuilt over the matching
 * whitespace in the file copy.
 */
package com.intellij.docker.dockerFile.inspections

import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.docker.dockerFile.DockerPsiFile
import com.intellij.docker.dockerFile.parser.psi.DockerFileRunCommand
import com.intellij.docker.dockerFile.utils.addProblem
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.impl.source.tree.LeafElement
import com.intellij.psi.util.PsiTreeUtil

class DockerFileRunCommandMissingContinuationInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    return if (holder.file is DockerPsiFile) {
      RunInspector(holder, isOnTheFly)
    }
    else PsiElementVisitor.EMPTY_VISITOR
  }

  private class RunInspector(holder: ProblemsHolder,
                             onTheFly: Boolean) : DockerFileInspectorBase(holder, onTheFly) {

    override fun visitRunCommand(runCommand: DockerFileRunCommand) {
      val whiteSpaces = PsiTreeUtil.findChildrenOfType(runCommand, PsiWhiteSpace::class.java)
      val missingContinuations = whiteSpaces.filter {
        // Counts when removing spaces leaves exactly one newline, e.g. `  \n` but not `\n\n` or
        // `\t\n`; a line break right after a comment is skipped.
        it.text.filterNot(' '::equals) == "\n" && it.prevSibling !is PsiComment
      }

      if (missingContinuations.isEmpty()) return

      for (it in missingContinuations) {
        myHolder.addProblem(
          it.prevSibling,
          DockerBundle.message("DockerFileRunCommandMissingContinuationInspection.description"),
          fixes = arrayOf(AddBackslashesQuickFix(missingContinuations)),
          modifyExistingInlineElement = true
        )
      }
    }
  }

  private class AddBackslashesQuickFix(private val missingContinuations: List<PsiWhiteSpace>): LocalQuickFix {
    override fun getFamilyName(): String = DockerBundle.message("AddBacklashesQuickFix.intention.family")

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
      // Replaces the whole whitespace with backslash plus newline, with a space before the
      // backslash unless the previous sibling is itself whitespace.
      for (it in missingContinuations) {
        (it as LeafElement).replaceWithText(if (it.prevSibling is PsiWhiteSpace) "\\\n" else " \\\n")
      }
    }

    override fun getFileModifierForPreview(target: PsiFile): FileModifier {
      return AddBackslashesQuickFix(missingContinuations.map { PsiTreeUtil.findSameElementInCopy(it, target) })
    }
  }
}
