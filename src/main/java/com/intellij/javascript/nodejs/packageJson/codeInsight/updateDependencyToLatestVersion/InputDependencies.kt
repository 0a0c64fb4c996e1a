/*
 * Holds the project, package.json file and dependency names passed from collectInformation to
 * doAnnotate.
 */
package com.intellij.javascript.nodejs.packageJson.codeInsight.updateDependencyToLatestVersion

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class InputDependencies(val project: Project,
                        val packageJson: VirtualFile, val dependencyNames: List<String>)
