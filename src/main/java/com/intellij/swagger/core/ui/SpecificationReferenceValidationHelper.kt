/*
 * Builds SwaggerValidationError lists for a spec file, either from a Jackson parse exception or
 * from a map of failing references, and wraps them in a SwaggerFailure. References are found by
 * searching for their quoted text in the file content, and character offsets are turned into line
 * and column pairs. A failure that comes from another file also gets a SwaggerNavigableError
 * pointing at that file. Paths are shown relative to the first matching project content root.
 */
package com.intellij.swagger.core.ui

import com.fasterxml.jackson.core.JsonProcessingException
import com.intellij.openapi.fileEditor.impl.LoadTextUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.text.LineColumn
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.readText
import com.intellij.psi.PsiFile
import com.intellij.swagger.core.ErrorType
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.SwaggerFailure
import com.intellij.swagger.core.SwaggerNavigableError
import com.intellij.swagger.core.SwaggerValidationError

internal fun generateValidationError(
  exception: JsonProcessingException,
  containingFile: PsiFile,
): SwaggerValidationError {
  val location = exception.location
  val virtualFile = containingFile.virtualFile
  // The exception may carry no location, in which case coordinates stay empty.
  val lineColumn = location?.let { LineColumn.of(it.lineNr, it.columnNr) }
  return SwaggerValidationError(
    description = exception.originalMessage.trim(),
    errorType = "error",
    targetPath = getPathRelativeToProjectRoot(containingFile.project, virtualFile),
    coordinates = lineColumn?.let(::setOf) ?: emptySet(),
    invalidSource = null, // This error can only occur in the originally edited file
  )
}

internal fun getValidationResult(
  validationResult: Map<String, ValidationData>,
  originalSpecFile: PsiFile,
): List<SwaggerValidationError> {
  val fileContent = LoadTextUtil.loadText(originalSpecFile.virtualFile).toString()
  val currentFile = originalSpecFile.virtualFile
  val projectRoot = originalSpecFile.project
  val currentRelativePath = getPathRelativeToProjectRoot(projectRoot, currentFile)

  // Each map key is a reference string, and every quoted occurrence of it in the original file
  // becomes a coordinate.
  return validationResult.map { (currentFileReference, validationData) ->
    val lineColumnList = getReferenceOffsets(fileContent, currentFileReference)
      .map { offset -> StringUtil.offsetToLineColumn(fileContent, offset) }

    val invalidSource = if (validationData.file != currentFile) {
      swaggerNavigableError(
        project = projectRoot,
        file = validationData.file,
        referenceName = validationData.referenceName,
      )
    }
    else { // only the outer-most reference can navigate to the editor
      null
    }

    SwaggerValidationError(
      description = validationData.error,
      errorType = currentFileReference,
      targetPath = currentRelativePath,
      coordinates = lineColumnList.toSet(),
      invalidSource = invalidSource,
    )
  }
}

internal fun swaggerValidationFailure(originalSpecFile: PsiFile, validationErrors: List<SwaggerValidationError>): SwaggerFailure =
  SwaggerFailure(
    errorType = ErrorType.VALIDATION,
    description = SwaggerBundle.message("preview.error.validation", originalSpecFile.name),
    details = "Validation for file: ${originalSpecFile.name} failed with errors: $validationErrors",
    validationErrors
  )

private fun swaggerNavigableError(
  project: Project,
  file: VirtualFile,
  referenceName: String
): SwaggerNavigableError? {
  val fileContent = file.readText()

  // Yields null when the reference text is not found quoted in that file.
  return getReferenceOffsets(fileContent, referenceName)
    .firstOrNull() // We should link only the first occurrence because Redoc parser doesn't show others
    ?.let { offset ->
      val lineColumn = StringUtil.offsetToLineColumn(fileContent, offset)
      SwaggerNavigableError(
        path = referenceName,
        targetPath = getPathRelativeToProjectRoot(project, file),
        lineColumn = lineColumn!!
      )
    }
}

private fun getPathRelativeToProjectRoot(project: Project, file: VirtualFile): String {
  val basePaths = ProjectRootManager.getInstance(project).contentRoots.map { it.path }
  // Picks the first content root whose path appears inside the file path. With root "/p" and file
  // "/p/api/spec.yaml" the result is "/api/spec.yaml"; with no match the empty delimiter leaves
  // the full path.
  val baseCandidate = basePaths.firstOrNull(file.path::contains).orEmpty()

  return file.path.substringAfter(baseCandidate)
}

/**
 * This implementation requires Json5 parsing to properly find all keys
 * TODO: invest into (D)PSI-based solution
 */
private fun getReferenceOffsets(fileContent: String, reference: String): Sequence<Int> {
  // Either quote character is accepted on each side, and each offset is that of the opening quote.
  return Regex("[\"']${Regex.escape(reference)}[\"']")
    .findAll(fileContent)
    .map { it.range.first }
    .distinct()
    .sorted()
}
