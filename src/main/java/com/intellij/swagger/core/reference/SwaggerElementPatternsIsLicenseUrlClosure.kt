/*
 * Tells whether a PSI element is the value of a URL field in a license, contact or info object,
 * which means the license or contact url or the info termsOfService.
 */
package com.intellij.swagger.core.reference

import com.intellij.psi.PsiElement
import com.intellij.swagger.core.model.api.SwContact
import com.intellij.swagger.core.model.api.SwInfo
import com.intellij.swagger.core.model.api.SwLicense
import com.intellij.swagger.core.traverser.SwTreeUtil
import com.intellij.util.ProcessingContext

/** a reference to a license | info URL from source of License | Contact | Info */
internal object SwaggerElementPatternsIsLicenseUrlClosure : (PsiElement, ProcessingContext?) -> Boolean {
  override fun invoke(psiElement: PsiElement, context: ProcessingContext?): Boolean {
    // Elements that are not property values fail before any walk up the tree.
    if (!isPropertyValue(psiElement)) return false

    // Only the first entity returned by getParentsOfTypes decides, and the element matches only if
    // it is exactly the source of that entity's URL field, so a value in another field such as a
    // name gives false.
    return when (val entity = SwTreeUtil.getParentsOfTypes(psiElement, SwLicense::class.java, SwContact::class.java, SwInfo::class.java).firstOrNull()) {
      is SwLicense -> entity.url.sourcePsi == psiElement
      is SwContact -> entity.url.sourcePsi == psiElement
      is SwInfo -> entity.termsOfService.sourcePsi == psiElement
      else -> false
    }
  }
}
