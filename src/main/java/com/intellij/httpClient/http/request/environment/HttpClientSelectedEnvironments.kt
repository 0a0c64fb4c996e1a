/*
 * Remembers, per file and in the workspace file, which environment name the user picked, keyed by
 * virtual file pointers held in a container owned by this service. The set operator registers the
 * file's pointer, records the name and asks the daemon to re-highlight that file. getState and
 * loadState turn the map into file elements with url and optional environment attributes and back.
 * The container listener drops map entries whose pointers become invalid, and the companion
 * helpers resolve the project and file from an action event before delegating to the instance
 * operators.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.pointers.VirtualFilePointer
import com.intellij.openapi.vfs.pointers.VirtualFilePointerContainer
import com.intellij.openapi.vfs.pointers.VirtualFilePointerListener
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager
import com.intellij.psi.PsiManager
import kotlinx.coroutines.launch
import org.jdom.Element

@Service(Service.Level.PROJECT)
@State(name = "HttpClientSelectedEnvironments", storages = [Storage(StoragePathMacros.WORKSPACE_FILE)])
class HttpClientSelectedEnvironments(private val project: Project) : PersistentStateComponent<Element>, Disposable {

  /**
   * Values may be null, meaning a selection was recorded without an environment name, so a null
   * from get does not by itself show the file was never touched.
   */
  private val selectedEnvironments = mutableMapOf<VirtualFilePointer, String?>()

  private val pointers: VirtualFilePointerContainer = VirtualFilePointerManager.getInstance().createContainer(this, object : VirtualFilePointerListener {
    override fun validityChanged(pointers: Array<VirtualFilePointer>) {
      // Only invalid pointers are removed, so a later getState does not write entries for files
      // that no longer resolve.
      pointers.filter { !it.isValid }.forEach { selectedEnvironments.remove(it) }
    }
  })
  override fun loadState(state: Element) {
    // Elements without a url are skipped; a missing environment attribute loads as null, and for
    // duplicate urls toMap keeps the last element.
    val loaded = state.getChildren("file").mapNotNull {
      val url = it.getAttribute("url")?.value
      val envName = it.getAttribute("environment")?.value
      if (url == null) return@mapNotNull null
      // The url must be added to the container first, because findByUrl only returns pointers the
      // container already holds.
      pointers.add(url)
      val pointer = pointers.findByUrl(url) ?: return@mapNotNull null
      pointer to envName
    }.toMap()
    selectedEnvironments.putAll(loaded)
  }

  override fun getState(): Element {
    return Element("files").apply {
      for ((file, environment) in selectedEnvironments) {
        Element("file").run {
          setAttribute("url", file.url)
          // A null environment is written with no attribute, so loadState reads it back as null
          // again.
          environment?.let { setAttribute("environment", it) }
          this@apply.addContent(this)
        }
      }
    }
  }

  override fun dispose() {
  }

  /**
   * The answer comes from the pointer container, not the map, so it can be true even when the
   * stored environment is null.
   */
  @JvmName("hasFileAnySelection\$intellij_restClient")
  internal fun hasFileAnySelection(file: VirtualFile) = pointers.findByUrl(file.url) != null

  operator fun get(file: VirtualFile): String? {
    val pointer = pointers.findByUrl(file.url) ?: return null
    return selectedEnvironments[pointer]
  }

  /**
   * Stores the name, null included, then restarts analysis only if a PSI file exists, and does so
   * asynchronously inside a read action so highlighting picks up the new environment.
   */
  operator fun set(file: VirtualFile, env: String?) {
    pointers.add(file)
    val pointer = pointers.findByUrl(file.url) ?: return
    selectedEnvironments[pointer] = env

    val psiFile = PsiManager.getInstance(project).findFile(file) ?: return
    HttpClientCoroutinesService.getInstance(project).scope().launch {
      readAction {
        DaemonCodeAnalyzer.getInstance(project).restart(psiFile)
      }
    }
  }

  companion object {
    const val SELECT_BEFORE_RUN = ""

    /**
     * Plain equality with the constant, so a null env gives false.
     */
    @JvmStatic
    fun isSelectBeforeRun(env: String?): Boolean = SELECT_BEFORE_RUN == env

    @JvmStatic
    fun getInstance(project: Project): HttpClientSelectedEnvironments = project.service<HttpClientSelectedEnvironments>()

    /**
     * Returns null when the event carries no project or no virtual file, rather than failing.
     */
    fun get(e: AnActionEvent): String? {
      val service = e.project?.let { getInstance(it) } ?: return null
      val file = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return null
      return service[file]
    }

    /**
     * Unlike get, a missing project or file throws IllegalArgumentException with the given
     * message.
     */
    fun set(e: AnActionEvent, env: String?) {
      val project = requireNotNull(e.project) { "Event must have a project" }
      val file = requireNotNull(e.getData(CommonDataKeys.VIRTUAL_FILE)) { "Event must have a VirtualFile" }
      getInstance(project).set(file, env)
    }
  }
}
