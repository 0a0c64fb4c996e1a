/*
 * Returns the environment file only if the file modification service makes it ready for writing,
 * and null otherwise, so callers can stop before editing.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.codeInsight.FileModificationService
import com.intellij.json.psi.JsonFile

internal class EnvironmentFileModificatorEnsureEnvClosure2(val envFile: JsonFile) : () -> JsonFile? {

  override fun invoke(): JsonFile? {
    return if (FileModificationService.getInstance().prepareFileForWrite(envFile)) envFile else null
  }
}
