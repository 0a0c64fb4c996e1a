package com.intellij.docker

import com.intellij.lang.Language
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiModificationTracker
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.JvmStatic

@Service(Service.Level.PROJECT)
class YamlFilesModificationManager private constructor(project: Project) {
  private val myTracker = PsiModificationTracker.getInstance(project)
  private val myLastModificationStamp: AtomicLong = AtomicLong(0)

  /**
   * Returns false when no "yaml" language is registered. Otherwise, when the current YAML
   * modification count differs from the stored one, it stores it and returns true, unless another
   * thread changed the stored stamp between the read and the swap.
   */
  fun compareAndUpdateModificationCounter(): Boolean {
    val yamlLanguage = Language.findLanguageByID("yaml") ?: return false
    val yamlModificationTracker = myTracker.forLanguage(yamlLanguage)
    val modificationStamp = yamlModificationTracker.modificationCount
    val last = myLastModificationStamp.get()

    return last != modificationStamp && myLastModificationStamp.compareAndSet(last, modificationStamp)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): YamlFilesModificationManager {
      return project.service()
    }
  }
}
