// Stand-in for the host platform's DirectoryProjectConfigurator: configures a project the IDE opens from a folder.
package com.intellij.platform

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VirtualFile

interface DirectoryProjectConfigurator {
  abstract class AsyncDirectoryProjectConfigurator : DirectoryProjectConfigurator {
    abstract suspend fun configure(project: Project, baseDir: VirtualFile, moduleRef: Ref<Module?>, isProjectCreatedWithWizard: Boolean)
  }
}
