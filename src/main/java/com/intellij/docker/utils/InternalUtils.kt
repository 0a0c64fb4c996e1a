/*
 * Collects small helpers for the Docker integration: array and lazy-value conveniences, the WSL
 * executable path, Docker run configuration lookup, debugger startup after a deployment, virtual
 * file pointer creation, and CompletableFuture wrappers that run continuations on the EDT or the
 * application pool. The DockerResult helpers log a failure and return null or an empty array
 * instead. The functions are independent of one another and keep no state beyond platform
 * singletons.
 */
package com.intellij.docker.utils

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerPluginDisposable
import com.intellij.docker.agent.impl.DockerResult
import com.intellij.docker.agent.registry.model.DockerRegistry
import com.intellij.docker.agent.util.WSL_PREFIX
import com.intellij.docker.compose.ComposeNavigatableHelper
import com.intellij.docker.debug.DockerDebugConnector
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.registry.DockerRegistryConfiguration
import com.intellij.docker.runtimes.DockerRuntime
import com.intellij.docker.runtimes.DockerRuntimeBase
import com.intellij.docker.runtimes.DockerRuntimeWrapper
import com.intellij.execution.ExecutionException
import com.intellij.execution.RunManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.OSAgnosticPathUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.pointers.VirtualFilePointer
import com.intellij.openapi.vfs.pointers.VirtualFilePointerManager
import com.intellij.psi.PsiElement
import com.intellij.remoteServer.impl.runtime.deployment.DeploymentTaskImpl
import com.intellij.remoteServer.runtime.deployment.DeploymentTask
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnectionData
import com.intellij.remoteServer.runtime.deployment.debug.DebugConnectionDataNotAvailableException
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.concurrency.EdtExecutorService
import com.intellij.util.concurrency.annotations.RequiresReadLock
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import java.util.function.Supplier
import kotlin.jvm.JvmOverloads

/**
 * Fills the array with the same receiver reference in every slot, so n of zero or less gives an
 * empty array; reified T is what lets toTypedArray build an Array<T>.
 */
internal inline fun <reified T> T.repeat(n: Int): Array<out T> {
  val list: MutableList<T> = ArrayList()
  repeat(n) { list.add(this) }
  return list.toTypedArray()
}

/**
 * Reading this never runs the lazy initializer; an uninitialized Lazy yields null.
 */
internal val <T> Lazy<T>.valueIfInitialized: T?
  get() = if (isInitialized()) value else null

val DockerCloudConfiguration.wslExePath: String?
  get() {
    // Only the WSL configurator gets a path, built as WSL_PREFIX plus the distribution name plus a
    // trailing backslash; both contributedData and its distribution entry are force-unwrapped, so
    // either being absent throws NullPointerException.
    return if (customConfiguratorId == "DockerWslConnectionConfigurator") {
      WSL_PREFIX + contributedData!!["DockerWslConnectionConfigurator.distribution"]!! + """\"""
    }
    else null
  }

fun getDockerRunConfigs(project: Project): List<DockerRunConfig.Wrapper> =
  RunManager
    .getInstance(project)
    .getConfigurationSettingsList(DockerCloudType.getRunConfigurationType())
    .mapNotNull { DockerRunConfig.Wrapper.wrapIfDocker(it) }

fun DeploymentTask<DockerDeploymentConfiguration>.startDebuggerIfPossible(runtime: DockerRuntimeBase) {
  // Returns without doing anything when the task is not a DeploymentTaskImpl or its connector is
  // not a DockerDebugConnector.
  val debugConnectorBase = (this as? DeploymentTaskImpl)?.debugConnector as? DockerDebugConnector ?: return
  try {
    // This cast throws ClassCastException for a runtime that is not a DockerRuntime, and only
    // DebugConnectionDataNotAvailableException is caught below.
    val runtimeWrapper = DockerRuntimeWrapper(runtime as DockerRuntime)
    // Connection data is fetched on the calling thread, before the hop to the EDT, so its failure
    // is handled by the outer catch.
    val connectionData: DebugConnectionData = debugConnectorBase.getConnectionData(runtimeWrapper)
    // start debugger on the EDT
    ApplicationManager.getApplication().invokeLater {
      try {
        // This runs later, after the function has returned, so its ExecutionException can only be
        // caught and logged inside the lambda.
        debugConnectorBase.launcher.startDebugSession(connectionData, executionEnvironment, runtime.context.server)
      }
      catch (e: ExecutionException) {
        Logger.getInstance(DeploymentTaskImpl::class.java).error(e)
      }
    }
  }
  catch (e: DebugConnectionDataNotAvailableException) {
    Logger.getInstance(DeploymentTaskImpl::class.java).error(e)
  }
}

/**
 * A missing username or password becomes an empty string.
 */
fun DockerRegistryConfiguration.userdata(): DockerRegistry.Userdata =
  DockerRegistry.Userdata(username ?: "", passwordSafe ?: "")

fun onPooledThread(run: () -> Unit) {
  ApplicationManager.getApplication().executeOnPooledThread { run.invoke() }
}

fun String?.safeTrim(): String = this.orEmpty().trim()

@JvmOverloads
fun String.toVirtualFilePointer(
  isUrl: Boolean = true,
  disposer: Disposable = DockerPluginDisposable.getInstance(),
  beforeChange: (VirtualFilePointer?) -> Unit = NoOpVirtualFilePointerAction,
  afterChange: (VirtualFilePointer?) -> Unit = NoOpVirtualFilePointerHandler
): VirtualFilePointer? {
  // With isUrl the receiver is converted from a VFS URL to a path; otherwise it is used as a path
  // directly.
  val path = if (isUrl) VfsUtilCore.urlToPath(this) else this
  val virtualFile = LocalFileSystem.getInstance().findFileByPath(path)
  // Only a file that already exists in the local file system gets a pointer; otherwise the result
  // is null.
  if (virtualFile != null) {
    val filePointer = runReadAction {
      // The pointer lives until disposer is disposed; note the listener constructor takes
      // afterChange first and beforeChange second.
      VirtualFilePointerManager.getInstance().create(virtualFile, disposer,
                                                     CallbackVirtualFilePointerListener(afterChange, beforeChange))
    }
    return filePointer
  }
  return null
}

@Suppress("SameParameterValue")
fun <T> supplyAsyncOnEdt(supplier: Supplier<T>): CompletableFuture<T> =
  CompletableFuture.supplyAsync(supplier, EdtExecutorService.getInstance())

fun <T> supplyAsync(supplier: Supplier<T>): CompletableFuture<T> =
  CompletableFuture.supplyAsync(supplier, AppExecutorUtil.getAppExecutorService())

/**
 * The callback runs on the EDT and the returned future completes with the stage it produces.
 */
fun <T, R> CompletableFuture<T>.thenComposeAsyncOnEdt(apply: (T) -> CompletionStage<R>): CompletableFuture<R> =
  thenComposeAsync({ apply.invoke(it) }, EdtExecutorService.getInstance())

/**
 * On failure, logs at error level when asError is set and at warn level otherwise, then returns
 * null.
 */
fun <T> DockerResult<T>.getOrNullAndLogException(logger: Logger, asError: Boolean = false): T? =
  onFailure {
    if (asError) logger.error(it) else logger.warn(it)
  }.getOrNull()

/**
 * Same logging choice as the helper above, but a failure gives an empty Array<T> instead of null.
 */
inline fun <reified T> DockerResult<Array<T>>.getOrEmptyArrayAndLogException(logger: Logger, asError: Boolean = false): Array<T> =
  onFailure(ExceptionLogConsumer(asError, logger)::accept).getOrNull() ?: emptyArray()

fun <T, R> CompletableFuture<T>.thenApplyAsyncOnEdt(apply: (T) -> R): CompletableFuture<R> =
  thenApplyAsync(apply, EdtExecutorService.getInstance())

fun <T> CompletableFuture<T>.exceptionallyAsyncOnEdt(block: (Throwable) -> T): CompletableFuture<T> =
  exceptionallyAsync(block, EdtExecutorService.getInstance())

fun <T> CompletableFuture<T>.thenRunAsyncOnEdt(run: () -> Unit): CompletableFuture<Unit> =
  thenRunAsync(run, EdtExecutorService.getInstance()).thenApply(EdtCompletionNoOp)

fun isWindowsPath(path: String) : Boolean {
  // Besides absolute DOS paths, a bare drive such as "C:" is accepted, but only when the string is
  // exactly two characters long.
  return OSAgnosticPathUtil.isAbsoluteDosPath(path) ||  // C:/foo/bar
         (path.length == 2 && OSAgnosticPathUtil.startsWithWindowsDrive(path))  // C:
}

@RequiresReadLock
fun ComposeNavigatableHelper.findComposeService(project: Project, serviceName: String, files: Set<File>): PsiElement? =
  files.mapNotNull { findComposeService(project, it, serviceName) }.reduceOrNull { _, it -> it }
