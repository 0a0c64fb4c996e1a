/*
 * Declares an application service that supplies askpass environment variables, looked up by a
 * helper that throws rather than returning null.
 */
package com.intellij.docker.auth

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.ApplicationManager

interface SshGuiAuthService {

  /**
   * Returns the environment variables needed to use askpass.
   */
  val askPassEnvs: Map<String, String>

  companion object {
    fun getInstance(): SshGuiAuthService {
      val clazz = SshGuiAuthService::class.java
      // The error names the class loader and current client id, to show where the lookup failed.
      return ApplicationManager.getApplication().getService(clazz)
             ?: throw RuntimeException("Cannot find service ${clazz.name} (classloader=${clazz.classLoader}, client=${ClientId.currentOrNull})")
    }
  }

}
