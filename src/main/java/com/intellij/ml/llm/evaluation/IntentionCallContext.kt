/*
 * Bundles a project with an optional editor and file for an intention call.
 */
package com.intellij.ml.llm.evaluation

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

data class IntentionCallContext(val project: Project, val editor: Editor?, val file: PsiFile?)
