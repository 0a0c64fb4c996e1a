/*
 * Holds one environment variable's name and value, plus an optional dotenv file.
 */
package com.intellij.javascript.nodejs.env

import com.intellij.openapi.vfs.VirtualFile

class NodeEnvironmentEntry(
  val envName: String,
  val envValue: String,
  val dotEnvFile: VirtualFile?
)
