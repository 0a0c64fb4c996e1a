/*
 * Gathers the Java installations that can run the generator jar and resolves each one to its java
 * executable. getAllKnownJdks puts the IDE's own Java first, followed by the Java-like SDKs
 * registered in ProjectJdkTable.
 */
package com.intellij.swagger.core.codegen

import com.intellij.openapi.projectRoots.ProjectJdkTable
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.toSystemDependentPath
import com.intellij.util.SystemProperties

/**
 * A name that matches no known JDK is returned unchanged, so a value that is already a path passes
 * through.
 */
fun findJdkPathByShortName(@NlsSafe name: String): String {
  return getAllKnownJdks().find { it.name == name }?.executablePath ?: name
}

fun getAllKnownJdks(): Collection<SwJavaInfo> {
  val defaultJava = getDefaultJavaDistribution()
  val jdks = ProjectJdkTable.getInstance().allJdks
    .filter { sdk ->
      val sdkTypeId = sdk.sdkType.name
      listOf("java", "kotlin", "android").any { sdkTypeId.contains(it, ignoreCase = true) }
    }
    .mapNotNull { sdk ->
      sdk.homePath?.let { homePath -> SwJavaInfo(findJavaExecutableByJavaHomePath(homePath), sdk.name) }
    }
  // distinctBy keeps first occurrences, so a registered SDK with the same executable as the
  // default entry is dropped.
  return listOf(defaultJava, *jdks.toTypedArray()).distinctBy { it.executablePath }
}

fun getDefaultJavaDistribution(): SwJavaInfo =
  SwJavaInfo(
    findJavaExecutableByJavaHomePath(SystemProperties.getJavaHome()),
    SwaggerBundle.message("run.configuration.default.java.executable.title")
  )

/**
 * Example on Linux: "/opt/jdk" becomes "/opt/jdk/bin/java", while "/opt/jdk/bin/java" is kept as
 * given.
 */
fun findJavaExecutableByJavaHomePath(homePath: String): String {
  val systemIndependentJavaHome = FileUtil.toSystemIndependentName(homePath)
  val systemDependentName = when {
    SystemInfo.isWindows -> "java.exe"
    else -> "java"
  }
  val executableSuffix = "bin/$systemDependentName"
  val javaExecutable =
    if (systemIndependentJavaHome.endsWith(executableSuffix)) systemIndependentJavaHome
    else "$systemIndependentJavaHome/${executableSuffix}"
  return javaExecutable.toSystemDependentPath()
}
