package com.intellij.httpClient.postman.converter.action

import com.intellij.openapi.vfs.VirtualFile

/**
 * The public and private HTTP client environment files next to a converted collection, either may
 * be absent.
 */
data class HttpEnvironmentFiles(val publicHttpEnvFile: VirtualFile?, val privateHttpEnvFile: VirtualFile?) {
  val public: VirtualFile?
    get() = publicHttpEnvFile
}
