/*
 * Offers local Docker endpoints in a combo box and writes the chosen URL into a
 * DockerCloudConfiguration, with any certificates path cleared. The entries are unix-socket and
 * named-pipe docker CLI contexts plus fixed per-OS defaults. createEditor first awaits the context
 * list, falling back to an empty list on any failure, then builds MyEditor, which fills its combo
 * box once at construction. resetEditorFrom selects an item by URL, while applyEditorTo and
 * isModified use the first OS default when nothing is selected.
 */
package com.intellij.docker.connection

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.agent.cli.DockerCli
import com.intellij.docker.cli.DockerCliExecutor
import com.intellij.docker.connection.DockerConnectionConfigurator.ContributedEditor
import com.intellij.docker.i18n.DockerBundle
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.asSequence
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.sun.security.auth.module.UnixSystem
import kotlinx.coroutines.future.await
import javax.swing.JComponent
import javax.swing.JList
import kotlin.jvm.JvmStatic

class DockerDefaultConnectionConfigurator : DockerConnectionConfigurator {
  override val id = ID
  /**
   * Evaluated once when the configurator is constructed; the first matching branch wins, so Mac is
   * tested before the general Unix case, and any other OS makes construction throw.
   */
  override val label = when {
    SystemInfo.isMac -> DockerBundle.message("DockerCloudConfigurable.docker.for.mac.radio.title")
    SystemInfo.isUnix -> DockerBundle.message("DockerCloudConfigurable.unix.socket.text")
    SystemInfo.isWindows -> DockerBundle.message("DockerCloudConfigurable.docker.for.windows.radio.title")
    else -> error("Unsupported system for default docker connection")
  }

  override suspend fun createEditor(): ContributedEditor {
    val contexts = when {
      SystemInfo.isWindows || SystemInfo.isMac || SystemInfo.isUnix -> runCatching {
        // A failed CLI call is logged and treated as no contexts, so the editor still offers the
        // fixed defaults.
        DockerCliExecutor().contextsLs().await()
      }.onFailure { logger.warn(it) }.getOrElse { emptyList() }
      else -> error("Unsupported system for default docker connection")
    }
    return MyEditor(contexts)
  }

  override fun isShouldBeSelected(config: DockerCloudConfiguration): Boolean {
    if (!super.isShouldBeSelected(config)) {
      if (ApiUrlItem.Default.values.firstOrNull { it.url == config.apiUrl } == null) return false
      val certificatesPath = config.certificatesPath
      if (!certificatesPath.isNullOrBlank()) return false
    }
    return true
  }

  override fun isEditorModified(editor: SettingsEditor<DockerCloudConfiguration>, baseline: DockerCloudConfiguration): Boolean {
    // Any editor that is not a MyEditor counts as modified.
    return (editor as? MyEditor)?.isModified(baseline) ?: true
  }

  private class MyEditor(val contexts: List<DockerCli.Context>) : ContributedEditor() {
    private val myCombobox = ComboBox<ApiUrlItem>().also {
      it.renderer = ApiUrlItemColoredListCellRenderer()

      val fromContexts = contexts
        .filter {
          val dockerEndpoint = it.dockerEndpoint
          // Only socket and named-pipe endpoints are kept; any other scheme is dropped.
          dockerEndpoint.startsWith("unix") || dockerEndpoint.startsWith("npipe")
        }
        .map { context -> ApiUrlItem.FromContext(context) }
      // one entry per endpoint URL; contexts take precedence over the defaults
      val items = (fromContexts + ApiUrlItem.Default.values).distinctBy { item -> item.url }
      items.forEach { item ->
        it.addItem(item)
      }
      it.isVisible = it.itemCount > 1
    }

    override fun isModified(config: DockerCloudConfiguration): Boolean {
      return ((myCombobox.selectedItem as? ApiUrlItem)?.url ?: ApiUrlItem.Default.values.first().url) != config.apiUrl
    }

    override fun resetEditorFrom(s: DockerCloudConfiguration) {
      val items = myCombobox.model.asSequence().filterNotNull().toList()
      // Contexts precede defaults in the model, so a context named "default" wins over
      // DEFAULT_UNIX; if neither lookup matches, the selection becomes null.
      val selected = items.find { it.url == s.apiUrl } ?: items.find { it.name == ApiUrlItem.DEFAULT_NAME }
      myCombobox.selectedItem = selected
    }

    override fun applyEditorTo(s: DockerCloudConfiguration) {
      s.apiUrl = (myCombobox.selectedItem as? ApiUrlItem)?.url ?: ApiUrlItem.Default.values.first().url
      // A blank certificates path is one of the conditions isShouldBeSelected checks for a saved
      // default URL.
      s.certificatesPath = null
    }

    override fun createEditor(): JComponent = myCombobox

    private class ApiUrlItemColoredListCellRenderer : ColoredListCellRenderer<ApiUrlItem>() {
      override fun customizeCellRenderer(list: JList<out ApiUrlItem>,
                                         value: ApiUrlItem?,
                                         index: Int,
                                         selected: Boolean,
                                         hasFocus: Boolean) {
        if (value != null) {
          append(value.name)
          append("  ")
          append(value.url, SimpleTextAttributes.GRAY_ATTRIBUTES)
        }
      }
    }
  }

  private sealed interface ApiUrlItem {
    val name: String
    val url: String

    companion object {
      const val DEFAULT_NAME = "default"

      fun isRootless(url: String): Boolean = url == Default.UNIX_ROOTLESS.url
    }

    class Default(override val name: String, override val url: String) : ApiUrlItem {
      companion object {
        val DEFAULT_UNIX: Default = Default(DEFAULT_NAME, "unix:///var/run/docker.sock")
        val DEFAULT_WIN: Default = Default(DEFAULT_NAME, "npipe:////./pipe/docker_engine")
        val UNIX_ROOTLESS: Default = Default("rootless", "unix:///run/user/${computeUID()}/docker.sock")


        @Suppress("SpellCheckingInspection")
        private fun computeUID(): String {
          // On Windows, or when the uid lookup throws (logged as an error), the literal "<null>"
          // goes into the path.
          if (!SystemInfo.isWindows) {
            try {
              return UnixSystem().uid.toString()
            }
            catch (ex: Throwable) {
              Logger.getInstance(DockerDefaultConnectionConfigurator::class.java).error(ex)
            }
          }
          return "<null>"
        }

        /**
         * Declared after the fixed items because companion properties initialise in order; the
         * first entry is the fallback used by isModified and applyEditorTo.
         */
        val values: List<ApiUrlItem> = when {
          SystemInfo.isWindows -> listOf(DEFAULT_WIN)
          SystemInfo.isMac -> listOf(DEFAULT_UNIX)
          SystemInfo.isUnix -> listOf(DEFAULT_UNIX, UNIX_ROOTLESS)
          else -> emptyList()
        }
      }
    }

    class FromContext(val context: DockerCli.Context) : ApiUrlItem {
      override val name = context.name
      override val url = context.dockerEndpoint
    }
  }
  companion object {
    const val ID = "DockerDefaultConnectionConfigurator"

    @JvmStatic
    fun isRootless(url: String): Boolean {
      return ApiUrlItem.isRootless(url)
    }
    private val logger = Logger.getInstance(DockerDefaultConnectionConfigurator::class.java)
  }
}
