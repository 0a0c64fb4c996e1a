/*
 * Joins option entries with commas, then trims whitespace from both ends.
 */
package com.intellij.ssh.rsync

internal object RsyncConfigurableOptionsTextFieldClosure2 : Function1<List<String>?, String> {
  override fun invoke(it: List<String>?): String {
    return it!!.joinToString(",").trim()
  }
}
