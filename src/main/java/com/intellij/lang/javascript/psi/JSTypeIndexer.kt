/*
 * Computes an IndexedData summary for a type tree and caches it in each visited type's user data.
 * getTypeIndexedData is the entry point. It runs a recursive visitor in which a stack holds one
 * accumulator per type still being visited. Each finished child is merged into the accumulator on
 * top of the stack. Simple types and already cached types are merged without descending into them.
 */
package com.intellij.lang.javascript.psi

import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSCodeBasedType
import com.intellij.lang.javascript.psi.types.JSGenericParameterType
import com.intellij.lang.javascript.psi.types.JSNamedType
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor
import com.intellij.lang.javascript.psi.types.JSTypeGenericId
import com.intellij.lang.javascript.psi.types.JSTypeWithGenericParameters
import com.intellij.lang.javascript.psi.types.TypeScriptGenericThisTypeImpl
import com.intellij.lang.javascript.psi.types.evaluable.JSClassExpressionType
import com.intellij.lang.javascript.psi.types.primitives.JSNullType
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptIntrinsicJSTypeImpl
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType
import com.intellij.openapi.util.Key
import java.util.ArrayDeque
import java.util.Deque
import java.util.HashSet

/**
 * Cache slot on each indexed non-simple type; getTypeIndexedData reads it before and after
 * indexing.
 */
@JvmField val INDEXED_TYPE_DATA: Key<IndexedData> = Key.create("nested.index.info")

/**
 * Shared instance that createIndexedData returns whenever nothing would be recorded, so many types
 * can hold the same object.
 */
private val EMPTY_DATA = IndexedData()
/**
 * Simple types are never descended into; they contribute EMPTY_DATA and keep the parent's
 * simpleNested flag true.
 */
fun isSimpleType(jsType: JSType) = jsType is JSNamedType ||
                                   jsType is JSNullType ||
                                   jsType is JSUndefinedType ||
                                   jsType is JSAnyType ||
                                   jsType is JSVoidType ||
                                   jsType is TypeScriptIntrinsicJSTypeImpl ||
                                   jsType is TypeScriptNeverType

private fun indexTypeRecursive(startType: JSType) {
  if (isSimpleType(startType)) return
  startType.accept(object : JSRecursiveTypeVisitor(JSRecursiveTypeVisitor.Checks.DISABLED) {
    // Top of the stack is the accumulator of the innermost type being visited; updateParent always
    // writes into it.
    private val stack: Deque<IndexedData> = ArrayDeque()

    override fun visitJSType(currentType: JSType) {
      if (isSimpleType(currentType)) {
        updateParent(currentType, EMPTY_DATA)
        return
      }
      // Types that already carry data are merged as they are, so a shared subtree is indexed once.
      if (updateFromData(currentType)) return

      val declaredIds = if (currentType is JSTypeWithGenericParameters) currentType.genericIds else emptySet()
      val currentIds = if (currentType is JSGenericParameterType) setOf(currentType.genericId) else emptySet()
      // The new entry starts with simpleNested true; any non-simple child merged into it turns
      // that flag false.
      stack.addLast(createIndexedData(currentIds,
                                      declaredIds,
                                      currentType is JSCodeBasedType ||
                                      currentType is TypeScriptGenericThisTypeImpl ||
                                      currentType is JSClassExpressionType,
                                      (currentType as? JSGenericParameterType)?.isApplying ?: false,
                                      true
      ))
      // Child visits re-enter visitJSType and merge into the entry pushed above, which is still on
      // top.
      super.visitJSType(currentType)
      val afterData = stack.removeLast()
      // Generics this type declares are removed from those found below it: declaring T while its
      // children use T and U leaves only U.
      val toProcess = getGenericsToProcess(afterData, declaredIds)
      val processedData = createIndexedData(toProcess,
                                            afterData.declaredGenerics,
                                            afterData.unexpandedTypes,
                                            afterData.applyingGenerics,
                                            afterData.simpleNested)
      // Merge into the enclosing type's accumulator before caching; at the outermost type there is
      // no parent, so only the cache is written.
      updateParent(currentType, processedData)
      currentType.putUserData(INDEXED_TYPE_DATA, processedData)
    }

    // Returns a new set, or emptySet() when no generics were collected.
    private fun getGenericsToProcess(afterData: IndexedData, ignoredIds: Set<JSTypeGenericId>): Set<JSTypeGenericId> {
      val generics = afterData.generics
      if (generics.isEmpty()) return emptySet()
      val toProcess = HashSet<JSTypeGenericId>()
      toProcess.addAll(generics)
      toProcess.removeAll(ignoredIds)
      return toProcess
    }

    private fun updateFromData(currentType: JSType): Boolean {
      val data = currentType.getUserData(INDEXED_TYPE_DATA)
      if (data != null) {
        updateParent(currentType, data)
        return true
      }
      return false
    }

    // Replaces the top accumulator with a merged copy: both generic sets are unioned, the two
    // flags are ORed, and simpleNested is ANDed with whether this child is simple.
    private fun updateParent(currentType: JSType, data: IndexedData) {
      val parent = stack.peekLast()
      if (parent != null) {
        stack.removeLast()
        val generics = unionSets(parent.generics, data.generics)
        val ownGenerics = unionSets(parent.declaredGenerics, data.declaredGenerics)
        val unexpandedTypes = parent.unexpandedTypes || data.unexpandedTypes
        val hasApplyingGenerics = parent.applyingGenerics || data.applyingGenerics
        val simpleNested = parent.simpleNested && isSimpleType(currentType)
        stack.addLast(createIndexedData(generics, ownGenerics, unexpandedTypes, hasApplyingGenerics, simpleNested))
      }
    }
  })
}

/**
 * When either set is empty the other is returned itself, not copied, so the result can be the same
 * object as an input.
 */
private fun unionSets(set1: Set<JSTypeGenericId>, set2: Set<JSTypeGenericId>): Set<JSTypeGenericId> {
  if (set1.isEmpty()) return set2
  if (set2.isEmpty()) return set1
  val set = HashSet<JSTypeGenericId>(set1.size + set2.size)
  set.addAll(set1)
  set.addAll(set2)
  return set
}

/**
 * Collapses to EMPTY_DATA only when both sets are empty, both flags are false and simpleNested is
 * true.
 */
private fun createIndexedData(generics: Set<JSTypeGenericId>,
                              ownGenerics: Set<JSTypeGenericId>,
                              unexpandedTypes: Boolean,
                              hasApplyingGenerics: Boolean,
                              simpleNested: Boolean): IndexedData {
  return if (generics.isEmpty() && ownGenerics.isEmpty() && !unexpandedTypes && !hasApplyingGenerics && simpleNested) {
    EMPTY_DATA
  }
  else IndexedData(generics, ownGenerics, unexpandedTypes, hasApplyingGenerics, simpleNested)
}

/**
 * Null and simple types return EMPTY_DATA without visiting anything.
 */
fun getTypeIndexedData(startType: JSType?): IndexedData {
  if (startType == null || isSimpleType(startType)) return EMPTY_DATA
  var data = startType.getUserData(INDEXED_TYPE_DATA)
  if (data == null) {
    indexTypeRecursive(startType)
  }
  // Reads the cache again after indexing; EMPTY_DATA is the fallback if nothing was stored on the
  // start type.
  return startType.getUserData(INDEXED_TYPE_DATA) ?: EMPTY_DATA
}
