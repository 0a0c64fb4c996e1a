/*
 * Maps a local path for the Docker agent. It first expands project path macros and falls back to
 * system environment variables when no macro changed the path. It then converts the result to a
 * remote path through the configuration's path mapper when one is present.
 */
package com.intellij.docker

import com.intellij.docker.agent.DockerAgentPathMapper
import com.intellij.openapi.components.ExpandMacroToPathMap
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfoRt

class DockerAgentPathMapperImpl @JvmOverloads constructor(private val project: Project?, private val config: DockerCloudConfiguration? = null) :
  DockerAgentPathMapper {
  private val myMacroManager = getPathMacroManager(project)
  private val myEnvVars = getSystemEnvMacroToPathMap()

  override fun mapPath(path: String): String {
    // When there is no macro manager, the path skips both kinds of expansion.
    val localPath = myMacroManager?.let {
      val macroExpanded = it.expandPath(path)
      if (macroExpanded != path) {
        macroExpanded
      }
      else {
        // It can be an unknown macro defined in a run configuration.
        // We need a fallback to expand it from the environment variables.
        myEnvVars.substitute(normalizeEnvMacros(path), SystemInfoRt.isFileSystemCaseSensitive)
      }

    }
    ?: path

    // Without a configuration, a mapper or a mapped result, the expanded local path is returned.
    return config?.pathMapper?.invoke(project)?.convertToRemote(localPath) ?: localPath
  }

  companion object {
    private fun normalizeEnvMacros(macros: String): String {
      // Turns the ${NAME} form into $NAME$, so ${HOME} becomes $HOME$, the form the environment
      // map substitutes. Any other text is returned unchanged.
      if (macros.startsWith("\${") && macros.endsWith("}")) {
        return "$" + macros.substring(2, macros.length - 1) + "$"
      }
      return macros
    }

    private fun getSystemEnvMacroToPathMap(): ExpandMacroToPathMap {
      val result = ExpandMacroToPathMap()
      System.getenv().forEach { (key: String, value: String) -> result.addMacroExpand(key, value) }
      return result
    }
  }
}
