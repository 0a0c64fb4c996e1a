// Stand-in for the host IDE's start: boots the stand-in application, reads META-INF/plugin.xml and the part descriptors
// it includes, creates every registered class (reporting those it could not load or create), opens a folder as a
// project, runs the startup activities and, given an action id and a file, performs that action on the file.
//   usage: host.Launcher <folder> [<actionId> <file>]
package host

import com.intellij.lang.LanguageParserDefinitions
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.roots.ContentIteratorEx
import com.intellij.openapi.roots.impl.PushedFilePropertiesUpdaterImpl
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.startup.StartupActivity
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.util.containers.TreeNodeProcessingResult
import com.intellij.util.indexing.FileContentImpl
import com.intellij.util.indexing.IndexedFile
import com.intellij.util.indexing.roots.IndexableFileScanner
import com.intellij.util.indexing.roots.kind.ContentOrigin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import javax.swing.SwingUtilities
import kotlin.system.exitProcess

object Launcher {
  private val STARTUP_EPS = listOf("com.intellij.postStartupActivity", "com.intellij.startupActivity", "com.intellij.backgroundPostStartupActivity")
  private const val ACTIVITY_WAIT_MS = 10_000L

  /** What a start did: the opened project, the classes that could not be loaded or created, and the exit code. */
  class Report(val exitCode: Int, val project: Project?, val failures: List<Failure>, val lines: List<String>)

  @JvmStatic
  fun main(args: Array<String>) {
    val report = run(args)
    report.project?.let { project -> runCatching { ProjectManager.getInstance().closeAndDispose(project) } }
    System.out.flush()
    exitProcess(report.exitCode)
  }

  /** Starts in process (as a test does); prints to [out]. The project stays open. */
  @JvmStatic
  @JvmOverloads
  fun run(args: Array<String>, out: (String) -> Unit = ::println): Report {
    val lines = ArrayList<String>()
    fun say(line: String) {
      lines.add(line)
      out(line)
    }
    if (args.isEmpty() || args.size == 2 || args.size > 3) {
      say("usage: host.Launcher <folder> [<actionId> <file>]")
      return Report(1, null, emptyList(), lines)
    }
    val folder = Paths.get(args[0]).toAbsolutePath().normalize()
    if (!Files.isDirectory(folder)) {
      say("not a folder: $folder")
      return Report(1, null, emptyList(), lines)
    }

    val application = ApplicationManager.getApplication()
    Registry.ensureLoaded()
    val reported = HashSet<Failure>()
    fun reportNew() {
      for (failure in Registry.failures.toList()) if (reported.add(failure)) say(failure.toString())
    }

    // the project first: project-level classes are created with it
    val project = HostProject(folder)
    ProjectManager.getInstance().projectOpened(project)
    say("opened project: $folder")

    // every registered class
    for (ep in Registry.extensionPoints.values) {
      for (name in listOfNotNull(ep.interfaceName, ep.beanClass)) loadOrReport(name)
    }
    // Every registered service is created here up front, application ones before project ones, so
    // that creation failures show at start; the IDE instead creates a service on its first request
    // unless the service is marked for preloading.
    for (decl in Registry.services.filter { !it.project }) createService(application, decl)
    for (decl in Registry.services.filter { it.project }) createService(project, decl)
    for (decl in Registry.extensions) Registry.extensionInstance(decl)
    for (decl in Registry.actions) ActionManager.getInstance().getAction(decl.id)
    Listeners.createAll(null)
    Listeners.createAll(project)
    reportNew()

    scanContent(project, ::say)
    runStartupActivities(project, ::say)
    hashContent(project, ::say)

    var exitCode = 0
    if (args.size == 3) exitCode = performAction(project, args[1], args[2], ::say)
    reportNew()

    say("registered: ${Registry.services.size} services, ${Registry.extensions.size} extensions, ${Registry.actions.size} actions, " +
        "${Registry.listeners.size} listeners; could not load: ${Registry.failures.size}")
    return Report(exitCode, project, Registry.failures.toList(), lines)
  }

  private fun loadOrReport(className: String): Class<*>? =
    try {
      Registry.loadClass(className)
    }
    catch (e: Throwable) {
      Registry.failed(className, Instances.reason(e))
      null
    }

  private fun createService(owner: com.intellij.openapi.components.ComponentManager, decl: ServiceDecl) {
    val serviceInterface = loadOrReport(decl.interfaceName) ?: return
    try {
      owner.getService(serviceInterface)
    }
    catch (e: Throwable) {
      Registry.failed(decl.implementationName, Instances.reason(e))
    }
  }

  /** The host's indexing: the project's content files and folders through each registered indexable-file scanner. */
  private fun scanContent(project: Project, say: (String) -> Unit) {
    for (decl in Registry.extensionDecls("com.intellij.indexableFileScanner")) {
      val scanner = Registry.extensionInstance(decl) as? IndexableFileScanner ?: continue
      try {
        val visitor = scanner.startSession(project).createVisitor(object : ContentOrigin {}) ?: continue
        PushedFilePropertiesUpdaterImpl.scanProject(project) { ContentIteratorEx { visitor.visitFile(it); TreeNodeProcessingResult.CONTINUE } }
      }
      catch (e: Throwable) {
        say("file scanner failed: ${scanner.javaClass.name} (${Instances.reason(e)})")
      }
    }
  }

  /**
   * The host's indexing, a dumb phase once the project has started: each content file through the registered content-hash
   * providers (their interface is a plug-in's, read from the descriptor).
   */
  private fun hashContent(project: Project, say: (String) -> Unit) {
    val interfaceName = Registry.extensionPoints["com.intellij.sharedIndexContentHashProvider"]?.interfaceName ?: return
    val computeHash = loadOrReport(interfaceName)?.getMethod("computeHash", IndexedFile::class.java) ?: return
    DumbService.runInDumbMode(project) {
      for (decl in Registry.extensionDecls("com.intellij.sharedIndexContentHashProvider")) {
        val provider = Registry.extensionInstance(decl) ?: continue
        try {
          PushedFilePropertiesUpdaterImpl.scanProject(project) {
            ContentIteratorEx { file ->
              if (!file.isDirectory) computeHash.invoke(provider, FileContentImpl.createByContent(file) { file.contentsToByteArray() })
              TreeNodeProcessingResult.CONTINUE
            }
          }
        }
        catch (e: Throwable) {
          say("content hash provider failed: ${provider.javaClass.name} (${Instances.reason(e)})")
        }
      }
    }
  }

  private fun runStartupActivities(project: Project, say: (String) -> Unit) {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    Disposer.register(project) { Scopes.cancel(scope) }
    for (ep in STARTUP_EPS) {
      for (decl in Registry.extensionDecls(ep)) {
        val activity = Registry.extensionInstance(decl) ?: continue
        val name = activity.javaClass.name
        try {
          when (activity) {
            is ProjectActivity -> {
              val job = scope.launch {
                try {
                  activity.execute(project)
                }
                catch (e: Throwable) {
                  if (e !is kotlinx.coroutines.CancellationException) say("startup activity failed: $name (${Instances.reason(e)})")
                }
              }
              val done = runBlocking { withTimeoutOrNull(ACTIVITY_WAIT_MS) { job.join() } }
              say(if (done == null) "ran startup activity: $name (still running)" else "ran startup activity: $name")
            }
            is StartupActivity -> {
              activity.runActivity(project)
              say("ran startup activity: $name")
            }
            else -> say("startup activity failed: $name (neither a ProjectActivity nor a StartupActivity)")
          }
        }
        catch (e: Throwable) {
          say("startup activity failed: $name (${Instances.reason(e)})")
        }
      }
    }
  }

  /** Performs the action [actionId] on [filePath] with a plain data context; returns the exit code. */
  private fun performAction(project: Project, actionId: String, filePath: String, say: (String) -> Unit): Int {
    val action = ActionManager.getInstance().getAction(actionId)
    if (action == null) {
      say("no such action: $actionId")
      return 1
    }
    var path: Path = Paths.get(filePath)
    if (!path.isAbsolute && !Files.exists(path)) path = Paths.get(project.basePath!!).resolve(filePath)
    val file = LocalFileSystem.getInstance().findFileByNioFile(path.toAbsolutePath().normalize())
    if (file == null || file.isDirectory) {
      say("no such file: $filePath")
      return 1
    }
    val document = FileDocumentManager.getInstance().getDocument(file)
    if (document == null) {
      say("not a text file: ${file.path}")
      return 1
    }
    val text = document.text
    val editor = EditorFactory.getInstance().createEditor(document, project, file, false)
    val language = (file.fileType as? LanguageFileType)?.language
    val psiFile = if (language != null && LanguageParserDefinitions.INSTANCE.forLanguage(language) != null) PsiManager.getInstance(project).findFile(file) else null
    // Only these eight keys are answered, and any other data id gives null; an action run in the
    // IDE sees the full data context of the focused component.
    val data = mapOf(
      CommonDataKeys.PROJECT.name to project,
      CommonDataKeys.VIRTUAL_FILE.name to file,
      CommonDataKeys.VIRTUAL_FILE_ARRAY.name to arrayOf(file),
      CommonDataKeys.EDITOR.name to editor,
      CommonDataKeys.HOST_EDITOR.name to editor,
      CommonDataKeys.CARET.name to editor.caretModel.primaryCaret,
      CommonDataKeys.PSI_FILE.name to psiFile,
      CommonDataKeys.LANGUAGE.name to language,
    )
    val dataContext = DataContext { dataId -> data[dataId] }
    val event = AnActionEvent.createFromAnAction(action, null, ActionPlaces.UNKNOWN, dataContext)
    var failure: Throwable? = null
    var performed = false
    SwingUtilities.invokeAndWait {
      try {
        action.update(event)
        if (event.presentation.isEnabled) {
          action.actionPerformed(event)
          performed = true
        }
      }
      catch (e: Throwable) {
        failure = e
      }
    }
    SwingUtilities.invokeAndWait {}
    EditorFactory.getInstance().releaseEditor(editor)
    val name = action.javaClass.name
    when {
      failure != null -> {
        say("action failed: $actionId ($name) on ${file.path}: ${Instances.reason(failure!!)}")
        failure!!.printStackTrace()
      }
      !performed -> say("action disabled: $actionId ($name) on ${file.path}")
      else -> {
        say("performed action: $actionId ($name) on ${file.path}")
        if (document.text != text) {
          // A changed document is written to disk at once; in the IDE an edited document stays
          // unsaved in memory until the platform later saves all documents.
          FileDocumentManager.getInstance().saveDocument(document)
          say("saved changes to ${file.path}")
        }
      }
    }
    return 0
  }
}
