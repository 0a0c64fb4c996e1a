/*
 * Finds the absolute path of a reporter resource that ships beside the runner class T. When T is
 * loaded from a jar, the path is resolved under the directory two levels above that jar and must
 * exist; otherwise it is resolved as a classpath resource of T.
 */
package com.intellij.aqua.runners.js.core

import com.intellij.javascript.testing.runConfiguration.AbstractJSTestRunProfileState
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.PathUtil
import java.io.File
import java.nio.file.Paths

inline fun <reified T : AbstractJSTestRunProfileState> jsTestReporterAbsolutePath(relativePath: String): String {
    val jarPath = PathUtil.getJarPathForClass(T::class.java)
    return if (jarPath.endsWith(".jar")) {
        // Resolve relative to the plugin base directory, two levels above the jar
        val jarFile = File(jarPath)
        if (!jarFile.isFile) {
            throw RuntimeException("Not a file (${jarFile.absolutePath})")
        }
        // A jar at plugin/lib/x.jar gives plugin as the base directory.
        val pluginBaseDir = jarFile.parentFile.parentFile.absolutePath
        val output = File(pluginBaseDir, FileUtil.toSystemDependentName(relativePath))
        if (!output.isFile && !output.isDirectory) {
            throw RuntimeException("Not a file (${output.absolutePath})")
        }
        output.absolutePath
    }
    else {
        // A missing resource makes the non-null assertion throw.
        Paths.get(T::class.java.getResource(relativePath)!!.toURI()).toString()
    }
}
