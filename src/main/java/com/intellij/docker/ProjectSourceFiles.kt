package com.intellij.docker

import com.intellij.openapi.project.Project
import java.io.File

/**
 * The source files of a configuration, as the project's validations read them.
 */
fun Project.getSourceFile(path: String): File? = getSourceFile(this, path)

fun Project.getSourceFile(configuration: DockerDeploymentConfiguration): File? = getSourceFile(this, configuration)
