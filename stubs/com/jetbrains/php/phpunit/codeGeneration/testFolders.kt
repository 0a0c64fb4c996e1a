// Stand-in for the PHP plug-in's getSortedTestFolders: the test source folders a test framework may write to.
package com.jetbrains.php.phpunit.codeGeneration

import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.SourceFolder
import com.jetbrains.php.testFramework.PhpTestCreateInfo

/** The stand-in host keeps no source folders, so there are none. */
fun getSortedTestFolders(project: Project, testCreateInfo: PhpTestCreateInfo): List<SourceFolder> = emptyList()
