// Stand-in for the host workspace model's VirtualFileUrl: a file's URL as the project model keeps it.
package com.intellij.platform.workspace.storage.url

interface VirtualFileUrl {
  val url: String

  /** The URL of a file under this one, by its path relative to it. */
  fun append(relativePath: String): VirtualFileUrl
}
