// Stand-in for the host workspace model's VirtualFileUrl: a file's URL as the project model keeps it.
package com.intellij.platform.workspace.storage.url

interface VirtualFileUrl {
  val url: String
}
