/*
 * A string stub index that maps marker strings to PSI elements. While a stub is built, index
 * records a marker for it under the single KEY. Later, processElements scans every element stored
 * under that marker and passes only those of the requested class to the caller's processor.
 * getElements wraps that scan, collecting the matches into a list and checking for cancellation.
 * Writers and readers share KEY, so a lookup finds an element only by the exact marker text it was
 * indexed with.
 */
package com.intellij.lang.javascript.psi.stubs

import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.stubs.IndexSink
import com.intellij.psi.stubs.StringStubIndexExtension
import com.intellij.psi.stubs.StubIndex
import com.intellij.psi.stubs.StubIndexKey
import com.intellij.util.Processor
import com.intellij.util.SmartList
import kotlin.jvm.JvmStatic

class JSFrameworkMarkersIndex : StringStubIndexExtension<PsiElement>() {

  override fun getKey(): StubIndexKey<String, PsiElement> = KEY

  companion object {

    val KEY: StubIndexKey<String, PsiElement> = StubIndexKey.createIndexKey("JS.framework.markers.index")

    @JvmStatic
    fun <T : PsiElement> getElements(marker: String,
                                     elementClass: Class<T>,
                                     project: Project,
                                     scope: GlobalSearchScope?): Collection<T> {
      val result = SmartList<T>()
      processElements(marker, elementClass, project, scope, Processor { el ->
        ProgressManager.checkCanceled()
        result.add(el)
        // Returning true keeps the scan going, so every match is collected.
        true
      })
      return result
    }

    @JvmStatic
    fun <T : PsiElement> processElements(marker: String,
                                         elementClass: Class<T>,
                                         project: Project,
                                         scope: GlobalSearchScope?,
                                         processor: Processor<in T>): Boolean {
      // Queries for any PsiElement and filters by class here. Skipped elements return true so the
      // scan continues, and the result is false only when the caller's processor stops it.
      return StubIndex.getInstance().processElements(KEY, marker, project, scope, null, PsiElement::class.java, Processor { psiElement ->
        if (elementClass.isInstance(psiElement)) processor.process(psiElement as T)
        else true
      })
    }

    @JvmStatic
    fun index(marker: String, sink: IndexSink) {
      sink.occurrence(KEY, marker)
    }
  }

}
