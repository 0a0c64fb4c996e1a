// Stand-in for the host platform's PSI tree helpers: an element's parents and its leaves as sequences.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

fun PsiElement.parents(withSelf: Boolean): Sequence<PsiElement> =
  generateSequence(if (withSelf) this else parent) { if (it is com.intellij.psi.PsiFile) null else it.parent }

/**
 * The element's contexts (its injection host or parent, see PsiElement.getContext) up to the file.
 */
fun PsiElement.contexts(withSelf: Boolean): Sequence<PsiElement> =
  generateSequence(if (withSelf) this else context) { if (it is com.intellij.psi.PsiFile) null else it.context }

val PsiElement.childLeafs: Sequence<PsiElement>
  get() = sequence {
    val children = generateSequence(firstChild) { it.nextSibling }.toList()
    if (children.isEmpty()) yield(this@childLeafs) else for (child in children) yieldAll(child.childLeafs)
  }

/**
 * The element's parents (from the element up to the file) that are of type [T].
 */
inline fun <reified T : PsiElement> PsiElement.parentsOfType(withSelf: Boolean = true): Sequence<T> =
  parents(withSelf).filterIsInstance<T>()

inline fun <reified T : PsiElement> PsiElement.childrenOfType(): List<T> = PsiTreeUtil.getChildrenOfTypeAsList(this, T::class.java)

/** The element and all elements below it, parents before their children. */
fun PsiElement.descendants(): Sequence<PsiElement> = sequence {
  yield(this@descendants)
  for (child in children) yieldAll(child.descendants())
}

inline fun <reified T : PsiElement> PsiElement.parentOfType(withSelf: Boolean = false): T? =
  PsiTreeUtil.getParentOfType(this, T::class.java, !withSelf)

/** The nearest parent (or the element itself, with [withSelf]) that is an instance of one of the classes. */
fun <T : PsiElement> PsiElement.parentOfTypes(vararg classes: kotlin.reflect.KClass<out T>, withSelf: Boolean = false): T? {
  @Suppress("UNCHECKED_CAST")
  return parents(withSelf).firstOrNull { element -> classes.any { it.isInstance(element) } } as T?
}

/** The element and the elements below it; children before their parent with [childrenFirst]; only elements for which [canGoInside] holds are entered. */
fun PsiElement.descendants(childrenFirst: Boolean, canGoInside: (PsiElement) -> Boolean = { true }): Sequence<PsiElement> = sequence {
  if (!childrenFirst) yield(this@descendants)
  if (canGoInside(this@descendants)) for (child in children) yieldAll(child.descendants(childrenFirst, canGoInside))
  if (childrenFirst) yield(this@descendants)
}

fun PsiElement.descendants(canGoInside: (PsiElement) -> Boolean): Sequence<PsiElement> = descendants(false, canGoInside)

fun PsiElement.isAncestor(element: PsiElement, strict: Boolean = false): Boolean = PsiTreeUtil.isAncestor(this, element, strict)
