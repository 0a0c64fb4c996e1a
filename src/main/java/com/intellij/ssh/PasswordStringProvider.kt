package com.intellij.ssh

/**
 * Supplies a password when asked; null means the user gave none.
 */
fun interface PasswordStringProvider {
  fun getPassword(): String?
}
