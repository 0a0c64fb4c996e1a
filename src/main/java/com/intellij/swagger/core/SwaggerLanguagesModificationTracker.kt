package com.intellij.swagger.core

import com.intellij.json.JsonLanguage
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.util.PsiModificationTracker
import org.jetbrains.yaml.YAMLLanguage

/**
 * Changes whenever a YAML or JSON file of the project changes, the languages specifications are
 * written in.
 */
@Service(Service.Level.PROJECT)
class SwaggerLanguagesModificationTracker(private val project: Project) : ModificationTracker {
  override fun getModificationCount(): Long {
    val tracker = PsiModificationTracker.getInstance(project)
    return tracker.forLanguage(YAMLLanguage.INSTANCE).modificationCount + tracker.forLanguage(JsonLanguage.INSTANCE).modificationCount
  }
}
