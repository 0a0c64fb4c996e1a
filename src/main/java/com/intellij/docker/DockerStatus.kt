package com.intellij.docker

import java.util.function.Supplier
import javax.swing.Icon

/**
 * What a node in the Services view shows for a runtime: an icon, a text and, for some statuses, a
 * description next to the name.
 */
interface DockerStatus {
  val icon: Icon
  val text: Supplier<String>
  val description: Supplier<String>?
    get() = null

  companion object {
    fun create(icon: Icon, text: Supplier<String>): DockerStatus = DockerStatusCompanionCreateClosure(icon, text)
  }
}
