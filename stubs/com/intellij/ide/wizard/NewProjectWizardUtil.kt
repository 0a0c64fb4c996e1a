// Stand-in for the host platform's setupProjectFromBuilder: commits a module builder into the new project.
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.ModuleBuilder
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

fun setupProjectFromBuilder(project: Project, builder: ModuleBuilder): Module? = builder.commit(project).firstOrNull()
