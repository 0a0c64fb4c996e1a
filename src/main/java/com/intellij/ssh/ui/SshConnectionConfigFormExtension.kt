package com.intellij.ssh.ui

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.ui.dsl.builder.Row

/**
 * Adds rows of other plug-ins to the SSH connection parameters form.
 */
interface SshConnectionConfigFormExtension {
  fun generateAdditionalItems(row: Row)

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<SshConnectionConfigFormExtension> = ExtensionPointName.create("com.intellij.ssh.connectionConfigFormExtension")
  }
}
