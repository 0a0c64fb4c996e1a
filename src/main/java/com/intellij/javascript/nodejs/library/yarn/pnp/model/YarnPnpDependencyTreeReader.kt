/*
 * Parses a dependency tree JSON document into a YarnPnpWorkspaceList by first reading its "nodes"
 * and "workspaces" arrays into lightweight raw records keyed by integer id, then turning them into
 * YarnPnpDependency models. Workspace ids are resolved to locations so that each dependency can be
 * flagged as a workspace when it is created. Children are linked in a second pass after every
 * model exists, because a node may name ids that appear later in the array. A single YarnPnpInfo
 * is built from the environment section and shared by every dependency.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp.model

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpDependency
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpFile
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpWorkspace
import com.intellij.javascript.nodejs.library.yarn.pnp.YarnPnpWorkspaceList
import com.intellij.webcore.util.JsonUtil
import it.unimi.dsi.fastutil.ints.Int2ObjectMap
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap
import it.unimi.dsi.fastutil.ints.IntArrayList
import it.unimi.dsi.fastutil.ints.IntList
import java.util.stream.Collectors

class YarnPnpDependencyTreeReader(private val pnpFile: YarnPnpFile,
                                  private val libraryNameProvider: (String) -> String) {

  companion object {
    const val REQUIREABLE_LOCATION = "requireableLocation"
    const val RESOLVED_VIRTUAL_REQUIREABLE_LOCATION = "resolvedVirtualRequireableLocation"
    const val LOCATION = "location"

    /**
     * Builds an id-keyed map in one pass over the raw nodes; if two nodes share an id, the later
     * one overwrites the earlier.
     */
    private fun <T> map2mapById(rawDeps: Collection<RawDependency>,
                                valueProvider: (RawDependency) -> T)
      : Int2ObjectOpenHashMap<T> {
      val map = Int2ObjectOpenHashMap<T>(rawDeps.size)
      for (rawDep in rawDeps) {
        map.put(rawDep.id, valueProvider(rawDep))
      }
      return map
    }
  }

  fun read(jsonWithLocalPaths: String): YarnPnpWorkspaceList {
    val root = JsonParser.parseString(jsonWithLocalPaths).asJsonObject
    // A missing "environment", "dependencyTree", "nodes" or "workspaces" member fails here through
    // the non-null assertions.
    val environment = root.getAsJsonObject("environment")!!
    val info = YarnPnpInfo(JsonUtil.getChildAsBoolean(environment, "pnp.resolveVirtual", false))
    val dependencyTree = root.getAsJsonObject("dependencyTree")!!

    val rawDeps = parseRawDependencies(dependencyTree.getAsJsonArray("nodes")!!)

    val rawWorkspaces = parseRawWorkspaces(dependencyTree.getAsJsonArray("workspaces")!!)

    // The dependency map must exist before the workspaces are built, since each workspace id is
    // looked up in it.
    val id2DepMap = convertRawToModel(rawDeps, info, rawWorkspaces)
    val workspaces = rawWorkspaces.toModel(id2DepMap)
    return YarnPnpWorkspaceList(
      dependencyTreeJson = jsonWithLocalPaths,
      workspaces = workspaces,
      allDependencies = id2DepMap.values.toList()
    )
  }

  private fun convertRawToModel(rawDeps: List<RawDependency>,
                                info: YarnPnpInfo,
                                rawWorkspaces: RawWorkspaces)
    : Int2ObjectMap<YarnPnpDependency> {

    // Computed before any model is created, because the isWorkspace flag is passed to the
    // YarnPnpDependency constructor.
    val workspaceLocations = rawWorkspaces.buildWorkspaceLocations(rawDeps)

    val id2DepMap = map2mapById(rawDeps) {
      it.toModel(info, workspaceLocations)
    }

    // Second pass: every model now exists, so a child id that points to a later node still
    // resolves; a child id with no node fails the assertion.
    for (rawDependency in rawDeps) {
      val childDeps = rawDependency.dependencies.intStream().mapToObj { id2DepMap[it]!! }.collect(Collectors.toList())
      val modelDependency = id2DepMap[rawDependency.id]!!
      modelDependency.children = childDeps
    }
    return id2DepMap
  }

  private fun parseRawDependencies(nodesArray: JsonArray): List<RawDependency> {
    val rawDependencies = ArrayList<RawDependency>(nodesArray.size())
    for (element in nodesArray) {
      val dep = element as JsonObject
      val id = getId(dep)
      val name = JsonUtil.getChildAsString(dep, "name")!!
      val requireableLocation = JsonUtil.getChildAsString(dep, REQUIREABLE_LOCATION)!!
      // Optional, unlike the name and requireable location, so it stays null when the node lacks
      // it.
      val resolvedVirtualRequireableLocation = JsonUtil.getChildAsString(dep, RESOLVED_VIRTUAL_REQUIREABLE_LOCATION)
      val dependencies = toIntList(dep.getAsJsonArray("dependencies")!!)
      val rawDep = RawDependency(id, name, requireableLocation, resolvedVirtualRequireableLocation, dependencies)
      rawDependencies.add(rawDep)
    }
    return rawDependencies
  }

  private fun toIntList(intArray: JsonArray): IntList {
    val intList = IntArrayList(intArray.size())
    for (element in intArray) {
      // Every element must be a JSON number, so a string id such as "3" is rejected instead of
      // being coerced.
      if (element is JsonPrimitive && element.isNumber) {
        intList.add(element.asInt)
      }
      else {
        throw RuntimeException("Not an integer $element")
      }
    }
    return intList
  }

  private fun getId(obj: JsonObject): Int {
    // A negative id, including the -1 fallback passed here, is rejected, so every accepted id is
    // zero or greater.
    val id = JsonUtil.getChildAsInteger(obj, "id", -1)
    if (id < 0) {
      throw RuntimeException("Incorrect id: ${obj["id"]}")
    }
    return id
  }

  private fun parseRawWorkspaces(workspacesArray: JsonArray): RawWorkspaces {
    return RawWorkspaces(workspaceDependencyIds = workspacesArray.map { getId(it.asJsonObject) })
  }

  /**
   * Inner class so that toModel can reach the reader's pnpFile and libraryNameProvider.
   */
  private inner class RawWorkspaces(val workspaceDependencyIds: List<Int>) {

    fun toModel(id2DepMap: Int2ObjectMap<YarnPnpDependency>): List<YarnPnpWorkspace> =
      workspaceDependencyIds.map { id ->
        val workspaceDependency = id2DepMap[id]!!
        // The library name comes from the workspace's effective location, which is the resolved
        // virtual path when one is present.
        YarnPnpWorkspace(pnpFile, workspaceDependency, libraryNameProvider(workspaceDependency.location))
      }

    fun buildWorkspaceLocations(rawDeps: List<RawDependency>): Set<String> {
      val rawDepByIdMap = map2mapById(rawDeps) { it }
      val workspaceLocations = HashSet<String>()
      for (item in workspaceDependencyIds) {
        // A workspace id with no matching node fails the assertion.
        workspaceLocations.add(rawDepByIdMap[item]!!.location)
      }
      return workspaceLocations
    }

  }

  private class RawDependency(val id: Int,
                              val name: String,
                              val requireableLocation: String,
                              val resolvedVirtualRequireableLocation: String?,
                              val dependencies: IntList) {
    /**
     * Example: with resolvedVirtualRequireableLocation null and requireableLocation "/a/b",
     * location is "/a/b"; otherwise the resolved path wins.
     */
    val location: String
      get() = resolvedVirtualRequireableLocation ?: requireableLocation


    /**
     * isWorkspace compares effective locations, so any node that shares a location with a
     * workspace is flagged, not only the workspace node itself.
     */
    fun toModel(info: YarnPnpInfo, workspaceLocations: Set<String>): YarnPnpDependency {
      return YarnPnpDependency(
        name = name,
        requireableLocation = requireableLocation,
        resolvedVirtualRequireableLocation = resolvedVirtualRequireableLocation,
        info = info,
        isWorkspace = workspaceLocations.contains(location)
      )
    }
  }

}
