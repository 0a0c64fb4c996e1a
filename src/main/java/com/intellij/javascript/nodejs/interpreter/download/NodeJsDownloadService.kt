package com.intellij.javascript.nodejs.interpreter.download

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.platform.templates.github.DownloadUtil
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.io.Decompressor
import com.intellij.util.system.CpuArch
import com.intellij.util.text.SemVer

import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.function.Consumer

@Service(Service.Level.APP)
class NodeJsDownloadService {

  companion object {
    @JvmStatic
    val instance: NodeJsDownloadService
      get() = service()
  }

  object Handler {
    internal fun installWithProgress(project: Project?, node: NodeJsDownloadableInterpreter, runWhenInstalled: Consumer<NodeJsInterpreter>) {
      ProgressManager.getInstance().run(
        object : Task.Backgroundable(project, JavaScriptBundle.message("node.js.downloading", node), true, Task.Backgroundable.ALWAYS_BACKGROUND) {
          override fun run(indicator: ProgressIndicator) {
            install(node, runWhenInstalled)
          }
        }
      )
    }


    @JvmStatic
    @Synchronized
    fun install(node: NodeJsDownloadableInterpreter, runWhenInstalled: Consumer<NodeJsInterpreter>?) {
      try {
        // The cached version comes from the constructor string, so it holds only if that string
        // parsed as a semantic version.
        logger<NodeJsDownloadService>().info("Installing Node.js ${node.getCachedVersion().get()}")
        val installDirectory = getInstallDirectory(node)
        // An existing install directory is taken as a finished install, so the download is skipped
        // and the interpreter is registered again.
        if (!FileUtil.exists(installDirectory)) {
          val filename = constructFilename(node)
          val url = constructUrl(node.getCachedVersion().get(), filename)
          // The archive is downloaded into a temporary file, and extraction starts only after the
          // download has completed.
          val tempFile = FileUtil.createTempFile("", "", true)
          DownloadUtil.downloadAtomically(ProgressManager.getInstance().progressIndicator, url, tempFile)

          val decompressor = if (SystemInfo.isWindows) Decompressor.Zip(tempFile) else Decompressor.Tar(tempFile)
          // Extraction goes into a temporary directory inside the shared parent directory; the archive's
          // top folder is expected to match the name from constructFilename and is moved into place.
          val extractDirectory = FileUtil.createTempDirectory(File(Handler.installDirectory), "extract", null)
          try {
            decompressor.extract(extractDirectory)
            FileUtil.rename(File(extractDirectory, filename), File(installDirectory))
          }
          finally {
            FileUtil.delete(extractDirectory)
          }
        }
        // On Windows the executable is node.exe at the top level; elsewhere it is bin/node.
        val interpreter = NodeJsLocalInterpreter(installDirectory + (if (!SystemInfo.isWindows) "/bin" else "") + "/node" + (if (SystemInfo.isWindows) ".exe" else ""))

        val manager = NodeJsLocalInterpreterType.getInstance()
        // The list is copied and written back only when the interpreter is missing, so repeated
        // installs add no duplicates.
        val currentInterpreters = ArrayList(manager.interpreters)
        if (!currentInterpreters.contains(interpreter)) {
          currentInterpreters.add(interpreter)
          manager.interpreters = currentInterpreters
        }
        if (runWhenInstalled != null) {
          // The callback runs later on the UI thread, and only after a successful install.
          ApplicationManager.getApplication().invokeLater { runWhenInstalled.accept(interpreter) }
        }
      }
      catch (e: IOException) {
        logger<NodeJsDownloadService>().warn("Cannot install Node.js interpreter: ${e.message}", e)
      }
    }

    private fun constructFilename(node: NodeJsDownloadableInterpreter): String {
      val version = node.getCachedVersion().get()
      val os = if (SystemInfo.isWindows) "win" else if (SystemInfo.isMac) "darwin" else "linux"
      // 32-bit Intel maps to x86, arm64 to arm64, and any other architecture to x64.
      val arch = if (CpuArch.isIntel32()) "x86" else if (CpuArch.isArm64()) "arm64" else "x64"
      // For example, version 18.15.0 on Linux gives node-v18.15.0-linux-x64.
      return "node-v$version-$os-$arch"
    }

    private fun getInstallDirectory(node: NodeJsDownloadableInterpreter): String = installDirectory + constructFilename(node)

    @JvmStatic
    val installDirectory: String
      get() = PathManager.getConfigPath() + "/node/"

    @JvmStatic
    fun getNpmInstallDirectory(interpreter: NodeJsDownloadableInterpreter): String =
      getInstallDirectory(interpreter) + (if (SystemInfo.isWindows) "" else "/lib") + "/node_modules/npm/"


    private fun constructUrl(version: SemVer, filename: String): String {
      val format = if (SystemInfo.isWindows) "zip" else "tar.gz"
      return "https://nodejs.org/dist/v$version/$filename.$format"
    }
  }

  /**
   * With a single worker, install requests are scheduled one at a time; the install itself is
   * serialized in Handler.install, so two requests never extract into the same directory at once.
   */
  private val installExecutor: ExecutorService = AppExecutorUtil.createBoundedApplicationPoolExecutor("NodeJsInstaller", 1)

  /**
   * Starts the interpreter initialization, the initialized interpreter
   * gets passed to the `runWhenInstalled` consumer.
   *
   * As a performance optimization, initialization happens immediately for any custom interpreters.
   *
   * If the interpreter is custom, then it gets passed to the `runWhenInstalled` straight away.
   *
   * All heavy operations are guaranteed to be asynchronous, so this method does not block.
   */
  fun ensureInstalled(project: Project?, node: NodeJsInterpreter, runWhenInstalled: Consumer<NodeJsInterpreter>) {
    // Interpreters that need no download are passed on at once, on the caller's thread.
    when(node) {
      is NodeJsDownloadableInterpreter -> installExecutor.execute { Handler.installWithProgress(project, node, runWhenInstalled) }
      else -> runWhenInstalled.accept(node)
    }
  }

}
