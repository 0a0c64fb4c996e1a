package com.intellij.javascript.nodejs.interpreter.fus

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterManager
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterType
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpManager
import com.intellij.javascript.nodejs.npm.NpmManager
import com.intellij.openapi.project.Project

class NodeInterpreterAndPackageManagerStateUsagesCollector : ProjectUsagesCollector() {
  /**
   * Group version 2; changing events or fields requires bumping it.
   */
  private val GROUP = EventLogGroup("node.js.interpreter.and.package.manager.state", 2)
  private val interpreterTypeField = EventFields.StringValidatedByCustomRule("type", NodeInterpreterTypeValidator::class.java)
  private val interpreterEvent = GROUP.registerEvent("interpreter",
                                                    EventFields.Boolean("is_node_from_path"),
                                                    interpreterTypeField,
                                                    EventFields.VersionByObject)
  private val nvmrcEvent = GROUP.registerEvent("nvmrc",
                                               EventFields.Boolean("project_interpreter_uses_node_from_path"),
                                               EventFields.Boolean("project_interpreter_and_nvmrc_have_same_version"),
                                               EventFields.Boolean("nvmrc_version_installed"))
  private val packageManagerNameField = EventFields.String("name", PACKAGE_MANAGERS)
  private val packageManagerResolvedField = EventFields.Boolean("resolved")
  private val packageManagerVersionField = EventFields.VersionByObject
  private val yarnPnpField = EventFields.Boolean("yarn_pnp")
  /**
   * Vararg event so fields are attached by name with with(), allowing four fields in one metric.
   */
  private val packageManagerEvent = GROUP.registerVarargEvent("package.manager",
                                                              packageManagerNameField,
                                                              packageManagerResolvedField,
                                                              packageManagerVersionField,
                                                              yarnPnpField)

  override fun getGroup(): EventLogGroup = GROUP

  override fun getMetrics(project: Project): Set<MetricEvent> {
    // Metrics are a set, so each event appears once per collection: interpreter always, version
    // file only when found, package manager always.
    val result = HashSet<MetricEvent>()
    val interpreterRef = NodeJsInterpreterManager.getInstance(project).getInterpreterRef()
    val interpreter = interpreterRef.resolve(project)
    val interpreterVersion = interpreter?.getVersionSync()
    // The same is_node_from_path value is also reused in the nvmrc event to relate the version
    // file to the project interpreter.
    result.add(interpreterEvent.metric(NodeJsLocalInterpreterType.isNodeFromPathRef(interpreterRef),
                                       interpreter.getTypeId(),
                                       interpreterVersion.toVersion()))
    val nvmrcFileInfo = NodeJsLocalInterpreterManager.findNodeVersionFileInfo(project)
    if (nvmrcFileInfo != null) {
      // Compares the version file against the project interpreter's version, which is null when no
      // interpreter resolved.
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
    // Version resolution depends on the interpreter and the resolved package, both possibly null.
    val packageManagerVersion = getPackageManagerVersion(interpreter, packageManagerPkg, project)
    // Checks for Plug'n'Play files independently of which package manager is configured.
    val yarnPnP = YarnPnpManager.getInstance(project).hasPnpFiles()
    result.add(packageManagerEvent.metric(packageManagerNameField.with(packageManagerName),
                                          packageManagerResolvedField.with(packageManagerPkg != null),
                                          packageManagerVersionField.with(packageManagerVersion.toVersion()),
                                          yarnPnpField.with(yarnPnP)))
    return result
  }
}
