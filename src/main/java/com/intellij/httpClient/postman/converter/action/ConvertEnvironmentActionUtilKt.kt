/*
 * Finds and writes HTTP client environment files next to a Postman file. Lookup tries each
 * candidate name in list order. Saving writes the public and private conversion results into their
 * target files, creating http-client-named files in the Postman file's directory when a result has
 * no file, then reformats each file through PSI. One converter instance is shared through a
 * getter.
 */
package com.intellij.httpClient.postman.converter.action

import com.intellij.codeInsight.actions.ReformatCodeProcessor
import com.intellij.httpClient.postman.converter.PostmanEnvironmentConversionResult
import com.intellij.httpClient.postman.converter.PostmanEnvironmentConverter
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.util.concurrency.annotations.RequiresWriteLock

private val ENV_FILE_NAMES = listOf(HTTP_CLIENT_ENV_FILE_NAME, "rest-client.env.json")
private val PRIVATE_ENV_FILE_NAMES = listOf(HTTP_CLIENT_PRIVATE_ENV_FILE_NAME, "rest-client.private.env.json")

private val environmentConverter = PostmanEnvironmentConverter()

fun getEnvironmentConverter(): PostmanEnvironmentConverter = environmentConverter

/**
 * Finds the first public and the first private HTTP client environment file near the Postman `file`.
 */
fun findHttpEnvFiles(file: VirtualFile): HttpEnvironmentFiles? {
  // The first existing name wins, so http-client.env.json is chosen over rest-client.env.json when
  // both are present.
  val publicEnvFile: VirtualFile? = ENV_FILE_NAMES.firstNotNullOfOrNull {
    file.parent.findChild(it)
  }

  val privateEnvFile: VirtualFile? = PRIVATE_ENV_FILE_NAMES.firstNotNullOfOrNull {
    file.parent.findChild(it)
  }

  // Null only when neither kind exists; otherwise either field of the result may still be null.
  if (privateEnvFile == null && publicEnvFile == null) return null

  return HttpEnvironmentFiles(
    publicHttpEnvFile = publicEnvFile,
    privateHttpEnvFile = privateEnvFile
  )
}

@RequiresWriteLock
fun saveHttpEnvAndReformat(
  result: PostmanEnvironmentConversionResult,
  postmanParent: VirtualFile,
  project: Project,
): HttpEnvironmentFiles {
  val publicFile = result.publicHttpEnvResult?.let {
    val publicHttpEnvFile = it.file ?: postmanParent.createChildData(null, HTTP_CLIENT_ENV_FILE_NAME)
    // Yields null when no PSI file is found, so the returned public field can be null even though
    // the result had text.
    saveEnvAndReformat(project, publicHttpEnvFile, it.text)
  }

  val privateFile = result.privateHttpEnvResult?.let {
    val privateHttpEnvFile = it.file ?: postmanParent.createChildData(null, HTTP_CLIENT_PRIVATE_ENV_FILE_NAME)
    saveEnvAndReformat(project, privateHttpEnvFile, it.text)
  }

  return HttpEnvironmentFiles(
    publicHttpEnvFile = publicFile,
    privateHttpEnvFile = privateFile
  )
}

@RequiresWriteLock
private fun saveEnvAndReformat(
  project: Project,
  file: VirtualFile,
  text: String
): VirtualFile? {
  // Throws if the current progress has been cancelled, so a cancelled run stops before the file is
  // written.
  ProgressManager.checkCanceled()
  VfsUtil.saveText(file, text)
  val envPsiFile: PsiFile = PsiManager.getInstance(project).findFile(file) ?: return null
  ReformatCodeProcessor(project, envPsiFile, null, false).run()

  // The file is returned only after it has been written and reformatted.
  return envPsiFile.virtualFile
}
