// Stand-in for the built-in web server's path helper: the request path of a served file.
@file:JvmName("BuiltInWebServerPaths")
package org.jetbrains.builtInWebServer

/** The path a file is requested at: under the project name when the host names no project itself. */
fun getRequestPath(canonicalPath: CharSequence, projectNameIfNotCustomHost: String?): String =
  if (projectNameIfNotCustomHost == null) "/$canonicalPath" else "/$projectNameIfNotCustomHost/$canonicalPath"
