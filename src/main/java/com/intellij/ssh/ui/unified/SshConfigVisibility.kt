package com.intellij.ssh.ui.unified

/**
 * Which saved SSH machines a chooser offers; [App] offers the application-wide ones.
 */
enum class SshConfigVisibility {
  App
}
