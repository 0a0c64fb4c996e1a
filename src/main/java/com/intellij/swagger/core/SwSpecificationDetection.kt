/*
 * Works out which API specification type a file has, with every path ending in a SwaggerFileHelper
 * lookup. PsiFile and VirtualFile entry points meet there, and the boolean detector then sorts the
 * type it gets back into the REST families. Secondary detection first tries a type the user
 * defined for the file's url. Only when that gives UNKNOWN does it ask for the inherited type.
 */
package com.intellij.swagger.core

import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.swagger.core.model.specification.SwaggerFileHelper

fun detectIsSwaggerLikeSpecificationFile(
  psiFile: PsiFile,
  onlyPrimary: Boolean = true
): Boolean {
  val specificationType = psiFile.detectSpecificationType()
  // Only the three primary singletons pass here, so secondary parts such as
  // Swagger2SecondarySpecificationPart give false, and so do ASYNCAPI_2_6, UNKNOWN and IGNORED.
  return if (onlyPrimary) {
    specificationType is SwSpecificationType.SWAGGER_2 ||
    specificationType is SwSpecificationType.OPENAPI_3 ||
    specificationType is SwSpecificationType.OPENAPI_3_1
  }
  else {
    // Any SwaggerLikeRestAPI subtype passes, secondary parts included, while AsyncAPI types fail
    // because AsyncAPIFamily does not extend SwaggerLikeRestAPI.
    specificationType !is SwSpecificationType.NONE && specificationType is SwSpecificationType.SwaggerLikeRestAPI
  }
}

@JvmName("detectFileIsSwaggerLikeSpecificationFile")
fun PsiFile.detectIsSwaggerLikeSpecificationFile(onlyPrimary: Boolean = true): Boolean = detectIsSwaggerLikeSpecificationFile(this, onlyPrimary)

fun PsiFile.detectSpecificationType(): SwSpecificationType {
  // A completion copy of a file may have no virtual file, so the original is used to find one, but
  // the copy itself is still passed on; a file with no virtual file gives UNKNOWN.
  val originalPsiFile = CompletionUtil.getOriginalOrSelf(this)
  val virtualFile = originalPsiFile.virtualFile ?: return SwSpecificationType.UNKNOWN
  return virtualFile.detectSpecificationType(this)
}

fun VirtualFile.detectSpecificationType(project: Project): SwSpecificationType {
  // findFile runs inside a non-blocking read action that the calling thread waits for; if no
  // PsiFile is found the result is UNKNOWN.
  val psiFile = ReadAction.nonBlocking<PsiFile?> {
    val psiManager = PsiManager.getInstance(project)
    psiManager.findFile(this)
  }.executeSynchronously() ?: return SwSpecificationType.UNKNOWN
  return this.detectSpecificationType(psiFile)
}

fun VirtualFile.detectSpecificationType(psiFile: PsiFile): SwSpecificationType {
  return SwaggerFileHelper.getOrComputeSpecificationType(this, psiFile)
}

fun VirtualFile.detectPrimarySpecificationType(psiFile: PsiFile): SwSpecificationType {
  // The helper takes project, PsiFile and VirtualFile in that order, unlike
  // getOrComputeSpecificationType.
  return SwaggerFileHelper.getOrComputePrimarySpecificationType(psiFile.project, psiFile, this)
}

/**
 * Provides secondary specification type for the file.
 * Looks through user-defined and inherited specification types.
 */
fun PsiFile.detectSecondarySpecificationType(): SwSpecificationType {
  val userDefinedSpecificationType = detectUserDefinedSpecificationType()
  // IGNORED is not UNKNOWN, so a user-defined IGNORED is returned as it is and the inherited
  // lookup is skipped.
  if (userDefinedSpecificationType !is SwSpecificationType.UNKNOWN) {
    return userDefinedSpecificationType
  }
  return detectInheritedSpecificationType()
}

/**
 * Looks up the user-defined specification type by the file's url.
 * Returns [SwSpecificationType.UNKNOWN] if the file has no virtual file or no type is defined.
 */
fun PsiFile.detectUserDefinedSpecificationType(): SwSpecificationType {
  // Types defined by the user are keyed by the virtual file url.
  return this.virtualFile?.url?.let {
    SwaggerFileHelper.getUserDefinedSpecificationType(this.project, it)
  } ?: SwSpecificationType.UNKNOWN
}

/**
 * Provides secondary specification type for the file.
 * Only looks through inherited specification types.
 */
fun PsiFile.detectInheritedSpecificationType(): SwSpecificationType {
  return SwaggerFileHelper.getOrComputeSecondarySpecificationType(this)
}
