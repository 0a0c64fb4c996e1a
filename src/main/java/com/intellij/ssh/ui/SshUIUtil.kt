/*
 * Opens the user's OpenSSH client config file from the UI. A missing file is first created empty,
 * along with its folder. The file is then handed to the platform's desktop "open" action. Any I/O
 * failure, from creating or from opening, is only logged.
 */
package com.intellij.ssh.ui

import com.intellij.openapi.diagnostic.logger
import com.intellij.ssh.config.OpenSSHConfigUtil
import java.awt.Desktop
import java.io.IOException
import java.nio.file.Files

object SshUIUtil {
  private val LOG = logger<SshUIUtil>()

  /**
   * Opens the user's OpenSSH client configuration (~/.ssh/config) in the desktop's editor, creating it if missing.
   */
  @JvmStatic
  fun manageSshConfiguration() {
    val config = OpenSSHConfigUtil.userConfigPath
    try {
      if (!Files.exists(config)) {
        // The folder may be missing as well, and createFile fails without its parent.
        // createDirectories does nothing when the folder already exists.
        Files.createDirectories(config.parent)
        Files.createFile(config)
      }
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
        Desktop.getDesktop().open(config.toFile())
      }
      else {
        LOG.info("No desktop editor to open $config")
      }
    }
    catch (e: IOException) {
      LOG.warn("Can't open $config", e)
    }
  }
}
