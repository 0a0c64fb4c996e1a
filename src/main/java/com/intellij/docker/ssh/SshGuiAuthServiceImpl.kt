/*
 * Sets up, once at construction, an IDE callback that answers SSH ask-pass prompts through GUI
 * dialogs, and exposes the environment variables an external ssh process needs to reach it. The
 * constructor registers a native GUI authenticator for the default project and records the handler
 * UUID, the IDE port and the callback script path. askPassEnvs then turns these three values into
 * a variable map on every read.
 */
package com.intellij.docker.ssh

import com.intellij.docker.auth.SshGuiAuthService
import com.intellij.externalProcessAuthHelper.AuthenticationMode
import com.intellij.externalProcessAuthHelper.NativeSshAuthService
import com.intellij.externalProcessAuthHelper.NativeSshGuiAuthenticator
import com.intellij.externalProcessAuthHelper.PassthroughAuthenticationGate
import com.intellij.externalProcessAuthHelper.ScriptGeneratorImpl
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.text.nullize
import java.io.File
import java.util.UUID

class SshGuiAuthServiceImpl private constructor() : Disposable, SshGuiAuthService {
  private val mySshAskPort: Int
  private val mySshAskHandlerUUID: UUID
  private val myAskPassScriptPass: File

  init {
    val project: Project = ProjectManager.getInstance().defaultProject

    val service = NativeSshAuthService.getInstance()
    val authenticationGate = PassthroughAuthenticationGate.getInstance()
    val guiAuthenticator = NativeSshGuiAuthenticator(project, authenticationGate, AuthenticationMode.FULL, false)
    // Passing this as the parent disposable ties the handler's registration to this service's
    // lifetime.
    mySshAskHandlerUUID = service.registerHandler(guiAuthenticator, this)
    mySshAskPort = service.idePort

    // The last argument picks whether the Windows form of the callback script is generated.
    myAskPassScriptPass = service.getCallbackScriptPath(SCRIPT_ID, ScriptGeneratorImpl(), SystemInfo.isWindows)
  }

  override val askPassEnvs: Map<String, String>
    get() {
      // A missing or whitespace-only DISPLAY falls back to :0.0; for example, DISPLAY set to two
      // spaces yields :0.0.
      val displayEnv = System.getenv(DISPLAY_ENV).nullize(true) ?: ":0.0"
      // SSH_ASKPASS_REQUIRE=force makes OpenSSH use the ask-pass program even when a terminal is
      // available.
      return mapOf<String, String>(
        "SSH_ASKPASS" to myAskPassScriptPass.absolutePath,
        "INTELLIJ_SSH_ASKPASS_HANDLER" to mySshAskHandlerUUID.toString(),
        "INTELLIJ_SSH_ASKPASS_PORT" to mySshAskPort.toString(),
        "SSH_ASKPASS_REQUIRE" to "force",
        "DISPLAY" to displayEnv)
    }


  override fun dispose() {

  }

  companion object {
    private const val SCRIPT_ID = "com.intellij.clouds.docker"
    private const val DISPLAY_ENV = "DISPLAY"
  }
}
