// Stand-in for the host platform's LSP client API: the extension that starts the LSP servers a file needs.
package com.intellij.platform.lsp.api

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface LspServerSupportProvider {
  /** Asked for each open file; starts through [serverStarter] the server the file needs, if any. */
  fun fileOpened(project: Project, file: VirtualFile, serverStarter: LspServerStarter)

  interface LspServerStarter {
    /** Starts a server for the descriptor unless one of the same class and roots is already started. */
    fun ensureServerStarted(descriptor: LspServerDescriptor)
  }
}
