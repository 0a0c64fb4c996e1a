package com.intellij.php.llm.test.generation

import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.php.llm.context.collectResolvedReferences
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.php.PhpIndex
import com.jetbrains.php.codeInsight.PhpCodeInsightUtil
import com.jetbrains.php.lang.PhpLangUtil
import com.jetbrains.php.lang.psi.PhpPsiElementFactory
import com.jetbrains.php.lang.psi.elements.Field
import com.jetbrains.php.lang.psi.elements.GroupStatement
import com.jetbrains.php.lang.psi.elements.Method
import com.jetbrains.php.lang.psi.elements.PhpClass
import com.jetbrains.php.lang.psi.elements.impl.PhpClassImpl
import com.jetbrains.php.lang.psi.resolve.types.PhpType

object PhpTestsContextProvider {

  fun findRelatedClassesAndCleanUp(method: Method): Collection<PhpClass> {
    val containingClass = method.containingClass
    return findRelatedClasses(method)
      .asSequence()
      // each related class together with its superclasses
      .flatMap {
        sequence {
          yield(it)
          // Parents join the context too; the distinct call below removes a parent shared by
          // several classes.
          yieldAll(it.superClasses)
        }
      }
      .distinct()
      .filter { isProjectContent(it) }
      .filter { it != containingClass }
      .map { cleanUp(it) }
      .toList()
  }

  private fun findRelatedClasses(method: Method): Collection<PhpClass> {
    val mentionedTypes = method.parameters.map { it.globalType } + method.globalType
    val classesFromTypes = mentionedTypes
      .asSequence()
      .flatMap { it.types }
      .filter { !PhpType.isUnresolved(it) && !PhpType.isPrimitiveType(it) }
      .map { PhpType.unpluralize(it) }
      .distinct()
      .flatMap { PhpIndex.getInstance(method.project).getClassesByFQN(it) }
      .distinct()
      .filter(this::isProjectContent)
      .toSet()
    val resolved = collectResolvedReferences(method, classesFromTypes, 10).values
    // With strict set to false, a resolved target that is itself a class is kept as-is rather than
    // replaced by an outer class.
    val relatedClasses = resolved.mapNotNull { PsiTreeUtil.getParentOfType(it, PhpClass::class.java, false) }
      .filterNot { classesFromTypes.contains(it) }
    // Set plus list yields a set, so repeats among relatedClasses collapse.
    return classesFromTypes + relatedClasses
  }

  // Returns a copy of the class without doc comments, method bodies and field initializers
  internal fun cleanUp(psiClass: PhpClass): PhpClass {
    val copyFile = psiClass.containingFile.copy()
    // If copying or locating the class fails, the original, unstripped class is returned.
    if (copyFile !is PsiFile) return psiClass
    val copy = PsiTreeUtil.findSameElementInCopy(psiClass, copyFile) as? PhpClassImpl ?: return psiClass
    // The copy keeps the source file name, which createDescription prints in its header.
    copy.containingFile.setName(psiClass.containingFile.name)
    for (method in PsiTreeUtil.findChildrenOfType(copy, Method::class.java)) {
      // Removing the trailing GroupStatement drops the method body and leaves only its signature.
      method.docComment?.delete()
      (method.lastChild as? GroupStatement)?.delete()
    }
    for (field in PsiTreeUtil.findChildrenOfType(copy, Field::class.java)) {
      field.docComment?.delete()
      val identifyingElement = field?.identifyingElement
      // Everything after the field name is deleted, e.g. "$x = 5" becomes "$x"; a field with
      // nothing after its name stays unchanged.
      identifyingElement?.nextSibling?.let { first ->
        field.deleteChildRange(first, field.lastChild)
      }
    }
    copy.docComment?.delete()
    return copy
  }

  internal fun isProjectContent(element: PsiElement): Boolean {
    // An element without a backing virtual file, such as one in an in-memory copy, counts as
    // project content.
    val file = element.containingFile?.virtualFile ?: return true
    return ProjectFileIndex.getInstance(element.project).isInContent(file)
  }

  fun createDescription(clazz: PhpClass?): CharSequence {
    if (clazz == null) return ""
    val file = clazz.containingFile

    val scope = PhpCodeInsightUtil.findScopeForUseOperator(clazz) ?: clazz
    val collectedImports = PhpCodeInsightUtil.collectImports(scope)
    val useList = collectedImports.joinToString(separator = "\n") { it.text }

    val namespace = clazz.namespaceName
    // Classes in the global namespace get no namespace line.
    val namespaceText = if (PhpLangUtil.isGlobalNamespaceFQN(namespace)) "" else "\nnamespace ${PhpLangUtil.toName(namespace)};"

    return """File: ${file.name}
```php
<?php
$namespaceText

$useList

${clazz.text}
```"""
  }

  fun prepareContainingClassContext(method: Method): PhpClass? {
    val copyFile = method.containingFile.copy()
    if (copyFile !is PsiFile) return null
    val containingClass = method.containingClass ?: return null
    val copiedMethod = PsiTreeUtil.findSameElementInCopy(method, copyFile) as Method
    val comment = PhpPsiElementFactory.createFromText(method.project, PsiComment::class.java, "// TODO: write unit tests")
                  ?: return containingClass
    copiedMethod.parent.addBefore(comment, copiedMethod)
    return copiedMethod.containingClass ?: containingClass
  }
}
