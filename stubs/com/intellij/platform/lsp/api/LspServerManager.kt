// Stand-in for the host platform's LSP client: the project's LSP servers, started for the open files by the registered providers.
package com.intellij.platform.lsp.api

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.platform.lsp.impl.LspServerImpl

@Service(Service.Level.PROJECT)
class LspServerManager(private val project: Project) : Disposable {
  private val servers = HashMap<Class<out LspServerSupportProvider>, MutableList<LspServerImpl>>()

  /** The provider's servers; the open files are first offered to the provider, which may start more. */
  fun getServersForProvider(providerClass: Class<out LspServerSupportProvider>): Collection<LspServer> = synchronized(servers) {
    startServersIfNeeded(providerClass)
    servers[providerClass].orEmpty().toList()
  }

  /** Stops the provider's servers and starts again those that the open files need. */
  fun stopAndRestartIfNeeded(providerClass: Class<out LspServerSupportProvider>) = synchronized(servers) {
    servers.remove(providerClass)?.forEach { it.stop() }
    startServersIfNeeded(providerClass)
  }

  private fun startServersIfNeeded(providerClass: Class<out LspServerSupportProvider>) {
    val provider = EP_NAME.extensionList.firstOrNull { providerClass.isInstance(it) } ?: return
    val started = servers.getOrPut(providerClass) { ArrayList() }
    val starter = object : LspServerSupportProvider.LspServerStarter {
      override fun ensureServerStarted(descriptor: LspServerDescriptor) {
        if (started.none { it.descriptor.javaClass == descriptor.javaClass && it.descriptor.roots.contentEquals(descriptor.roots) }) {
          started.add(LspServerImpl(descriptor).also { it.start() })
        }
      }
    }
    for (file in FileEditorManager.getInstance(project).openFiles) {
      provider.fileOpened(project, file, starter)
    }
  }

  override fun dispose() = synchronized(servers) {
    servers.values.forEach { list -> list.forEach { it.stop() } }
    servers.clear()
  }

  companion object {
    val EP_NAME: ExtensionPointName<LspServerSupportProvider> = ExtensionPointName("com.intellij.platform.lsp.serverSupportProvider")

    @JvmStatic
    fun getInstance(project: Project): LspServerManager = project.service()
  }
}
