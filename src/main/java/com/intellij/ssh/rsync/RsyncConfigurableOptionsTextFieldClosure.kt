/*
 * Splits options text at each comma or space, keeping empty pieces.
 */
package com.intellij.ssh.rsync

internal object RsyncConfigurableOptionsTextFieldClosure : Function1<String?, List<String>> {
  override fun invoke(it: String?): List<String> {
    return it!!.split(",", " ")
  }
}
