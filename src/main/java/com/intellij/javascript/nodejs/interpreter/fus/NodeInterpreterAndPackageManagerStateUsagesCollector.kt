/*
 * Collects per-project state metrics about the Node.js setup and defines the helpers that classify
 * it, which the startup collector shares. getMetrics resolves the project interpreter once and
 * passes it to getTypeId, getVersionSync, getNvmrcStatus, the package lookup and
 * getPackageManagerVersion. From these it builds an interpreter metric, an optional version-file
 * metric and a package manager metric. The version helpers block on asynchronous queries with
 * short timeouts and turn failures into null, so a slow or broken setup gives missing versions
 * instead of an exception. In unit test mode both version helpers return fixed versions without
 * querying anything.
 */
package com.intellij.javascript.nodejs.interpreter.fus

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.interpreter.download.NodeJsDownloadService
import com.intellij.javascript.nodejs.interpreter.download.NodeJsDownloadableInterpreter
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterManager
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpManager
import com.intellij.javascript.nodejs.npm.NpmManager
import com.intellij.javascript.nodejs.npm.NpmNodePackage
import com.intellij.javascript.nodejs.npm.NpmUtil
import com.intellij.javascript.nodejs.npm.WorkingDirectoryDependentNpmPackageVersionManager
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.nodejs.util.NodePackageRef
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.text.SemVer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

class NodeInterpreterAndPackageManagerStateUsagesCollector : ProjectUsagesCollector() {
  private val GROUP = EventLogGroup("node.js.interpreter.and.package.manager.state", 2)
  private val interpreterTypeField = EventFields.StringValidatedByCustomRule("type", NodeInterpreterTypeValidator::class.java)
  private val interpreterEvent = GROUP.registerEvent("interpreter",
                                                    EventFields.Boolean("is_node_from_path"),
                                                    interpreterTypeField,
                                                    EventFields.VersionByObject)
  /**
   * Unlike the startup nvmrc event, this one also records the project's node-from-path flag and
   * compares the project interpreter's version with the version file's interpreter.
   */
  private val nvmrcEvent = GROUP.registerEvent("nvmrc",
                                               EventFields.Boolean("project_interpreter_uses_node_from_path"),
                                               EventFields.Boolean("project_interpreter_and_nvmrc_have_same_version"),
                                               EventFields.Boolean("nvmrc_version_installed"))
  private val packageManagerNameField = EventFields.String("name", PACKAGE_MANAGERS)
  private val packageManagerResolvedField = EventFields.Boolean("resolved")
  private val packageManagerVersionField = EventFields.VersionByObject
  private val yarnPnpField = EventFields.Boolean("yarn_pnp")
  /**
   * Registered as a vararg event, so metric() below takes explicit field-value pairs built with
   * with().
   */
  private val packageManagerEvent = GROUP.registerVarargEvent("package.manager",
                                                              packageManagerNameField,
                                                              packageManagerResolvedField,
                                                              packageManagerVersionField,
                                                              yarnPnpField)

  override fun getGroup(): EventLogGroup = GROUP

  /**
   * Returns a set of two or three metrics; the nvmrc metric is added only when a Node version file
   * is found.
   */
  override fun getMetrics(project: Project): Set<MetricEvent> {
    val result = HashSet<MetricEvent>()
    val interpreterRef = NodeJsInterpreterManager.getInstance(project).getInterpreterRef()
    val interpreter = interpreterRef.resolve(project)
    val interpreterVersion = interpreter?.getVersionSync()
    result.add(interpreterEvent.metric(NodeJsLocalInterpreterType.isNodeFromPathRef(interpreterRef),
                                       interpreter.getTypeId(),
                                       interpreterVersion.toVersion()))
    val nvmrcFileInfo = NodeJsLocalInterpreterManager.findNodeVersionFileInfo(project)
    if (nvmrcFileInfo != null) {
      // Reuses the version computed above, so the comparison sees the same value that the
      // interpreter metric reported.
      val nvmrcStatus = getNvmrcStatus(nvmrcFileInfo, interpreterVersion)
      result.add(
        nvmrcEvent.metric(
          NodeJsLocalInterpreterType.isNodeFromPathRef(interpreterRef),
          nvmrcStatus.matched,
          nvmrcStatus.installed
        )
      )
    }

    val npmManager = NpmManager.getInstance(project)
    val packageRef = npmManager.getPackageRef()
    val packageManagerName = getPackageManagerName(packageRef)
    val packageManagerPkg = npmManager.getPackage(interpreter)
    // May block for up to one second, and gives null when no package was resolved.
    val packageManagerVersion = getPackageManagerVersion(interpreter, packageManagerPkg, project)
    // The Plug'n'Play flag is reported whichever package manager is configured.
    val yarnPnP = YarnPnpManager.getInstance(project).hasPnpFiles()
    result.add(packageManagerEvent.metric(packageManagerNameField.with(packageManagerName),
                                          packageManagerResolvedField.with(packageManagerPkg != null),
                                          packageManagerVersionField.with(packageManagerVersion.toVersion()),
                                          yarnPnpField.with(yarnPnP)))
    return result
  }
}

val PACKAGE_MANAGERS: List<String> = listOf("npm", "yarn", "pnpm")

/**
 * For a constant reference, the name is guessed from the package itself, which can give null; any
 * other reference returns its own reference name unchanged. The !! operators rely on a constant
 * reference carrying a package and any other reference carrying a name, and throw otherwise.
 */
fun getPackageManagerName(packageManagerRef: NodePackageRef): String? {
    return if (packageManagerRef.isConstant) {
        guessPackageManagerName(packageManagerRef.constantPackage!!)
    }
    else {
        packageManagerRef.referenceName!!
    }
}

/**
 * Returns the package manager's version, or null when no package is given, the query fails, or no
 * result arrives within one second. An npm-style package with a known interpreter goes through the
 * working-directory-dependent version manager; every other case asks the package for its version
 * promise. Both callbacks complete one shared future, so the caller waits on a single handle.
 */
internal fun getPackageManagerVersion(interpreter: NodeJsInterpreter?,
                                      packageManagerPkg: NodePackage?,
                                      project: Project): SemVer? {
    if (packageManagerPkg == null) return null
    if (ApplicationManager.getApplication().isUnitTestMode) return SemVer("1.0.0", 1, 0, 0)

    val versionFuture = CompletableFuture<SemVer?>()
    if (packageManagerPkg is NpmNodePackage && interpreter != null) {
        WorkingDirectoryDependentNpmPackageVersionManager.getInstance(project).fetchVersion(interpreter, packageManagerPkg) { versionFuture.complete(it) }
    }
    else {
        // Only success completes the future, so a rejected promise leaves it pending until get()
        // times out and null is returned.
        packageManagerPkg.getVersionPromise(project).onSuccess { versionFuture.complete(it) }
    }
    return try {
        // Timeouts, execution failures and interruption all land in the catch below and become
        // null.
        versionFuture.get(1L, TimeUnit.SECONDS)
    }
    catch (_: Exception) {
        null
    }
}

/**
 * A pnpm path usually contains "npm" as well, so the yarn-like and pnpm checks must run before the
 * substring fallback. For example, a path ending in node_modules/npm gives "npm", while a path
 * with no "npm" in it, ignoring case, gives null.
 */
private fun guessPackageManagerName(pkg: NodePackage): String? {
    return if (NpmUtil.isYarnAlikePackage(pkg)) {
        "yarn"
    }
    else if (NpmUtil.isPnpmPackage(pkg)) {
        "pnpm"
    }
    else {
        val systemIndependentPath = pkg.systemIndependentPath
        if (systemIndependentPath.contains("npm", true)) "npm" else null
    }
}

/**
 * Produces the type field's value, checking in this order: "unresolved" for null, the target
 * environment's id, a downloaded id, one of the local_* ids from the path, or plain "other" for
 * interpreters that are neither downloadable nor local.
 */
fun NodeJsInterpreter?.getTypeId(): String {
    if (this == null) return "unresolved"

    val targetEnvironmentType = this.targetEnvironmentType
    // This is checked first, so an interpreter with a target environment type is reported by that
    // id even if it is also downloadable or local.
    if (targetEnvironmentType != null) return targetEnvironmentType.id

    if (this is NodeJsDownloadableInterpreter) {
        return LocalInterpreterType.DOWNLOADED.id()
    }

    val localInterpreter = this as? NodeJsLocalInterpreter ?: return "other"

    val localDownloadedFolder = FileUtil.toSystemIndependentName(NodeJsDownloadService.Handler.installDirectory)
    val interpreterPath = localInterpreter.interpreterSystemIndependentPath
    // The order settles overlaps: anything under the download install directory counts as
    // downloaded before any other check runs. For example,
    // /home/dev/.nvm/versions/node/v20.0.0/bin/node gives local_nvm, /usr/local/bin/node gives
    // local_system, and C:/node/node.exe gives local_other.
    val localType = when {
        interpreterPath.startsWith(localDownloadedFolder) -> LocalInterpreterType.DOWNLOADED
        interpreterPath.contains("/.nvm/") -> LocalInterpreterType.NVM
        interpreterPath.contains("/.volta/") -> LocalInterpreterType.VOLTA
        interpreterPath.contains("/.asdf/") -> LocalInterpreterType.ASDF
        interpreterPath.startsWith("/usr/bin/") || interpreterPath.startsWith("/usr/local/bin/") -> LocalInterpreterType.SYSTEM
        else -> LocalInterpreterType.OTHER
    }

    return localType.id()
}

/**
 * Waits up to 500 ms for a cached or freshly fetched version, and turns timeouts and failures into
 * null; in unit tests it always returns 21.0.0.
 */
fun NodeJsInterpreter.getVersionSync(): SemVer? {
    if (ApplicationManager.getApplication().isUnitTestMode) return SemVer("21.0.0", 21, 0, 0)

    return try {
        provideCachedVersionOrFetch().blockingGet(500)
    }
    catch (_: Exception) {
        null
    }
}

/**
 * Keeps only the major, minor and patch numbers, so a pre-release such as 20.1.0-rc.1 is reported
 * as 20.1.0.
 */
fun SemVer?.toVersion(): Version? {
    return if (this != null) {
        Version(major, minor, patch)
    }
    else {
        null
    }
}

/**
 * matched requires a known project interpreter version that equals the version-file interpreter's
 * version, so two nulls never match. installed only requires the file's content to resolve to a
 * local interpreter. For example, a project on 20.11.0 with a file resolving to 18.19.0 gives
 * matched false and installed true.
 */
internal fun getNvmrcStatus(nvmrcFileInfo: NodeJsLocalInterpreterManager.NodeVersionFileInfo, interpreterVersion: SemVer?): NvmrcStatus {
    val nvmrcInterpreter = NodeJsLocalInterpreterManager.resolveNvmRcInterpreter(nvmrcFileInfo.fileContent, 0)
    val nvmrcInterpreterVersion = nvmrcInterpreter?.let { it.getVersionSync() }

    return NvmrcStatus(interpreterVersion != null && interpreterVersion == nvmrcInterpreterVersion, nvmrcInterpreter != null)
}
