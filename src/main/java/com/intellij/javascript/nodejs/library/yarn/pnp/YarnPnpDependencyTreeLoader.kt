/*
 * Runs node once per call, synchronously, to have the PnP file dump its whole dependency tree,
 * then turns that output into a workspace list. The call blocks for up to a minute and throws
 * ExecutionException when no interpreter is set, when the run times out or when node exits
 * non-zero. Only a clean run reaches path conversion and reading.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp

import com.intellij.execution.ExecutionException
import com.intellij.execution.process.CapturingProcessRunner
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.javascript.nodejs.execution.NodeTargetRunOptions
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.library.yarn.pnp.model.YarnPnpDependencyTreeReader
import com.intellij.javascript.nodejs.library.yarn.pnp.model.YarnPnpDependencyTreeTargetPathConverter

/**
 * Loads the dependency tree of a PnP file: node requires the file, whose PnP API names the workspaces
 * (getDependencyTreeRoots) and each package's location and dependencies (getPackageInformation); the JSON it prints
 * has the paths of the target, which are turned into local ones before YarnPnpDependencyTreeReader reads it.
 */
class YarnPnpDependencyTreeLoader(private val pnpFile: YarnPnpFile) {

  @Throws(ExecutionException::class)
  fun load(): YarnPnpWorkspaceList {
    val project = pnpFile.project
    val interpreter = NodeJsInterpreterManager.getInstance(project).interpreter
                      ?: throw ExecutionException("No Node.js interpreter to read ${pnpFile.pnpFile.path}")
    // Every path handed to node goes through targetRun.path, so it is valid where this interpreter
    // runs.
    val targetRun = NodeTargetRun(interpreter, project, null, NodeTargetRunOptions.of(false))
    // the PnP file is read as is, so node must not be wrapped with it
    targetRun.enableWrappingWithYarnPnpNode = false
    val commandLine = targetRun.commandLineBuilder
    // When the PnP file has no parent folder, the working directory is left at its default.
    pnpFile.pnpFile.parent?.let { commandLine.setWorkingDirectory(targetRun.path(it.path)) }
    // With node -e, the first argument after the script becomes process.argv[1], which the script
    // requires as the PnP file.
    commandLine.addParameter("-e")
    commandLine.addParameter(DUMP_TREE_SCRIPT)
    commandLine.addParameter(targetRun.path(pnpFile.pnpFile.path))
    val processEx = targetRun.startProcessEx()
    val output = CapturingProcessRunner(processEx.processHandler).runProcess(TIMEOUT_MILLIS, true)
    // A timed-out run has no meaningful exit code, so the timeout is checked first.
    if (output.isTimeout) {
      throw ExecutionException("'${processEx.commandLinePresentation}' command run is timed out (>$TIMEOUT_MILLIS ms)")
    }
    if (output.exitCode != 0) {
      throw ExecutionException("Failed to run '${processEx.commandLinePresentation}' (exit code ${output.exitCode}): ${output.stderr}")
    }
    val json = YarnPnpDependencyTreeTargetPathConverter(output.stdout, targetRun).getJsonWithLocalPaths()
    // The lambda names the library built for each workspace the reader finds.
    return YarnPnpDependencyTreeReader(pnpFile) { YarnPnpWorkspace.buildLibraryName(project, it) }.read(json)
  }

  /**
   * The script visits packages depth first from each workspace root. It gives each name@reference
   * key an id the first time it sees it, so a shared package appears once and a cycle stops at an
   * id already known. Null references are skipped, and an array reference supplies the package's
   * own name and reference instead of the dependency key.
   */
  private companion object {
    const val TIMEOUT_MILLIS = 60_000

    // node -e <script> <pnp file>: prints {"environment": {...}, "dependencyTree": {"nodes": [...], "workspaces": [...]}}
    val DUMP_TREE_SCRIPT = """
      const pnp = require(process.argv[1]);
      const ids = new Map();
      const nodes = [];
      function visit(locator) {
        const key = locator.name + '@' + locator.reference;
        if (ids.has(key)) return ids.get(key);
        const id = nodes.length;
        ids.set(key, id);
        const info = pnp.getPackageInformation(locator);
        const node = {id: id, name: locator.name || '', requireableLocation: info.packageLocation, dependencies: []};
        if (typeof pnp.resolveVirtual === 'function') {
          const resolved = pnp.resolveVirtual(info.packageLocation);
          if (resolved) node.resolvedVirtualRequireableLocation = resolved;
        }
        nodes.push(node);
        for (const [name, reference] of info.packageDependencies) {
          if (reference === null) continue;
          const dependency = Array.isArray(reference) ? {name: reference[0], reference: reference[1]} : {name: name, reference: reference};
          node.dependencies.push(visit(dependency));
        }
        return id;
      }
      const workspaces = pnp.getDependencyTreeRoots().map(locator => ({id: visit(locator)}));
      process.stdout.write(JSON.stringify({
        environment: {'pnp.resolveVirtual': typeof pnp.resolveVirtual === 'function'},
        dependencyTree: {nodes: nodes, workspaces: workspaces}
      }));
    """.trimIndent()
  }
}
