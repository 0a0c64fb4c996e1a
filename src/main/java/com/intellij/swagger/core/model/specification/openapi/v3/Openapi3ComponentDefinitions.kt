package com.intellij.swagger.core.model.specification.openapi.v3

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.model.specification.SpecificationObjectDefinition

/**
 * A reusable OpenAPI 3 object declared under `components` (or inline); each kind is its own type
 * so that callers can tell them apart.
 */
sealed class Openapi3Definition(psiPointer: SmartPsiElementPointer<out PsiElement>?) : SpecificationObjectDefinition(psiPointer)

class Openapi3Callback internal constructor(psiPointer: SmartPsiElementPointer<out PsiElement>?) : Openapi3Definition(psiPointer)

class Openapi3Example internal constructor(psiPointer: SmartPsiElementPointer<out PsiElement>?) : Openapi3Definition(psiPointer)

class Openapi3Header internal constructor(psiPointer: SmartPsiElementPointer<out PsiElement>?) : Openapi3Definition(psiPointer)

class Openapi3Link internal constructor(psiPointer: SmartPsiElementPointer<out PsiElement>?) : Openapi3Definition(psiPointer)

class Openapi3RequestBody internal constructor(psiPointer: SmartPsiElementPointer<out PsiElement>?) : Openapi3Definition(psiPointer)

class Openapi3SecuritySchema internal constructor(psiPointer: SmartPsiElementPointer<out PsiElement>?) : Openapi3Definition(psiPointer)
