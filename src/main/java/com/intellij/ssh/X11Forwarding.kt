/*
 * Obtains the X11 screen number and an MIT-MAGIC-COOKIE-1 authentication cookie for SSH X11
 * forwarding. The cookie is read with `xauth list`. In untrusted mode a fresh untrusted cookie is
 * first generated into a temporary authority file, which is deleted afterwards. In trusted mode
 * the user's existing authority is listed. If xauth is unavailable or yields nothing, trusted mode
 * falls back to a random hex cookie and untrusted mode returns null.
 */
package com.intellij.ssh

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.intellij.execution.process.ProcessOutput
import com.intellij.execution.util.ExecUtil
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import java.io.File
import java.security.SecureRandom

data class X11Forwarding(
  val trusted: Boolean,
  val xAuthLocation: String = defaultXAuthLocation,
  val displayName: String = X11DisplayNameGetter.getInstance().getDisplay()
) {
  /**
   * Parses the trailing screen digits, for example "localhost:10.2" gives 2, while ":0" or an
   * empty display gives 0.
   */
  fun getScreen(): Int {
    return if (displayName.isEmpty()) {
      0
    } else {
      // screen number is the part after the dot in `host:display.screen`
      Regex("^.*:[0-9]*[.]([0-9]+)$").find(displayName)?.groupValues?.getOrNull(1)?.toInt() ?: 0
    }
  }

  fun makeMitMagicCookie(): String? {
    if (xAuthLocation.isNotEmpty()) {
      val authFileName = "xauthfile"

      // A null directory makes the list step read the default authority file, which is what
      // trusted mode and a failed generate both rely on.
      val tmpdir: File? = if (trusted) {
        null
      } else {
        val dir = createTempDir(prefix = "ssh-idea-")
        val generate: GeneralCommandLine = GeneralCommandLine(
          xAuthLocation,
          "-f",
          dir.resolve(authFileName).absolutePath,
          "generate",
          displayName,
          MIT_MAGIC_COOKIE,
          "untrusted"
        )
        generate.withRedirectErrorStream(true)
        // Generation is given at most 2000 ms.
        val out: ProcessOutput = ExecUtil.execAndGetOutput(generate, 2000)
        if (out.exitCode == 0) {
          dir
        } else {
          LOG.warn("Command ${generate.commandLineString} exited with code ${out.exitCode}, output: ${out.stdout}")
          FileUtil.delete(dir)
          null
        }
      }
      try {
        val list: GeneralCommandLine = GeneralCommandLine(xAuthLocation)
        if (tmpdir != null) {
          list.addParameters("-f", tmpdir.resolve(authFileName).absolutePath)
        }
        list.addParameters("list", displayName)
        // An xauth list line has the form "display protocol cookie", so the third non-blank token
        // is the cookie.
        val cookie: String? = ExecUtil.execAndReadLine(list)
          ?.splitToSequence(' ')
          ?.filter { it: String -> !it.isBlank() }
          ?.toList()
          ?.getOrNull(2)
        if (cookie != null) {
          return cookie
        }
      } finally {
        // The temporary authority file is removed whether listing succeeds, finds nothing or
        // throws.
        if (tmpdir != null) {
          FileUtil.delete(tmpdir)
        }
      }
    }
    if (trusted) {
      LOG.info("Generating random X11 cookie without `xauth`")
      // `and` binds looser than `-`, so the mask is Long.MAX_VALUE - 1, which clears the sign bit
      // and gives a non-negative value.
      val random: Long = SecureRandom().nextLong() and Long.MAX_VALUE - 1

      return java.lang.Long.toHexString(random)
    }
    return null
  }

  companion object {
    /**
     * An empty location, as on Windows or when xauth is not on PATH, makes makeMitMagicCookie skip
     * xauth entirely.
     */
    @JvmStatic
    val defaultXAuthLocation: String
      get() = if (SystemInfo.isWindows) ""
      else if (SystemInfo.isMac) "xauth"
      else PathEnvironmentVariableUtil.findInPath("xauth")?.absolutePath.orEmpty()

    const val MIT_MAGIC_COOKIE = "MIT-MAGIC-COOKIE-1"
  }
}
