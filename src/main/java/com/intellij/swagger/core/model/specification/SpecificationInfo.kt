/*
 * Models the `info` block and its `contact` and `license` children, each wrapping a pointer to its
 * element. Every getter reads its key through findAndGetText on each access, so no value is cached
 * in these objects.
 */
package com.intellij.swagger.core.model.specification

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.model.api.SwContact
import com.intellij.swagger.core.model.api.SwElementWithPointer
import com.intellij.swagger.core.model.api.SwInfo
import com.intellij.swagger.core.model.api.SwLeafElement
import com.intellij.swagger.core.model.api.SwLicense

/**
 * The `info` block: title, version and terms of service.
 */
class SpecificationInfo(override val psiPointer: SmartPsiElementPointer<out PsiElement>?) :
  SpecificationElementWithDescription, SwInfo, SwElementWithPointer {
  /**
   * Title, version and termsOfService are given as fixed key names in lambdas rather than provider
   * properties, so they read the same key whatever the format.
   */
  override val title: SwLeafElement<String> get() = findAndGetText(true, { "title" })
  override val version: SwLeafElement<String> get() = findAndGetText(true, { "version" })
  override val termsOfService: SwLeafElement<String> get() = findAndGetText(true, { "termsOfService" })
}

/**
 * The `info/contact` block.
 */
class SpecificationContact(override val psiPointer: SmartPsiElementPointer<out PsiElement>?) : SwContact, SwElementWithPointer {
  /**
   * Contact and license both read `url` through the provider's URL key.
   */
  override val url: SwLeafElement<String> get() = findAndGetText(true, SwPathsProvider::URL)
}

/**
 * The `info/license` block.
 */
class SpecificationLicense(override val psiPointer: SmartPsiElementPointer<out PsiElement>?) : SwLicense, SwElementWithPointer {
  override val url: SwLeafElement<String> get() = findAndGetText(true, SwPathsProvider::URL)
}
