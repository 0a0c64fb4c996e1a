package com.intellij.swagger.core.model.specification.openapi.v3

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.model.specification.SpecificationObjectDefinition
import com.intellij.swagger.core.model.specification.SpecificationObjectSchema

/**
 * Reusable OpenAPI 3 objects declared under `components` (or inline); each kind is its own type
 * so that callers can tell them apart. A schema is an [Openapi3Definition]; the other kinds are no
 * schemas, so callers that test for a schema before them still reach them.
 */
internal class Openapi3Definition(psiPointer: SmartPsiElementPointer<out PsiElement>?) : SpecificationObjectSchema(psiPointer)

class Openapi3Callback internal constructor(psiPointer: SmartPsiElementPointer<out PsiElement>?) : SpecificationObjectDefinition(psiPointer)

class Openapi3Example internal constructor(psiPointer: SmartPsiElementPointer<out PsiElement>?) : SpecificationObjectDefinition(psiPointer)

class Openapi3Header internal constructor(psiPointer: SmartPsiElementPointer<out PsiElement>?) : SpecificationObjectDefinition(psiPointer)

class Openapi3Link internal constructor(psiPointer: SmartPsiElementPointer<out PsiElement>?) : SpecificationObjectDefinition(psiPointer)

class Openapi3RequestBody internal constructor(psiPointer: SmartPsiElementPointer<out PsiElement>?) : SpecificationObjectDefinition(psiPointer)

class Openapi3SecuritySchema internal constructor(psiPointer: SmartPsiElementPointer<out PsiElement>?) : SpecificationObjectDefinition(psiPointer)
