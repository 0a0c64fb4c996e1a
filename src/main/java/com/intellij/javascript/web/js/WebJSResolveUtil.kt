/*
 * Resolves symbols exported from a node module, as seen from a PSI element's containing file, and
 * caches each result on that file. A cache key is built from the module name, the symbol name and
 * the requested class. The first resolver returns one typed declaration. The second joins the
 * members of every matching TypeScript interface into one record type. A third helper touches the
 * symbol index for the scope's file, then runs a computation with index up-to-date checks
 * disabled.
 */
package com.intellij.javascript.web.js

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface
import com.intellij.lang.javascript.psi.stubs.JSSymbolIndex2
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeCastUtil
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.stubs.StubIndex
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.ObjectUtils
import com.intellij.util.indexing.FileBasedIndexEx
import java.util.concurrent.ConcurrentHashMap

object WebJSResolveUtil {

  /**
   * Key.create makes a new key on every call. This map makes one combination string always reuse
   * one Key instance, so a cached value stored on a file can be found again.
   */
  private val resolveSymbolCache = ConcurrentHashMap<String, Key<CachedValue<*>>>()

  private fun <T> computeKey(moduleName: String, symbolName: String, symbolClass: Class<T>): Key<CachedValue<T?>> {
    // For example, module "m", symbol "S" and TypeScriptInterface give the key
    // "m/S/TypeScriptInterface".
    val s = "$moduleName/$symbolName/${symbolClass.simpleName}"
    @Suppress("UNCHECKED_CAST")
    return resolveSymbolCache.computeIfAbsent(s) { Key.create(it) } as Key<CachedValue<T?>>
  }

  fun <T : PsiElement> resolveSymbolFromNodeModule(scope: PsiElement?,
                                                   moduleName: String,
                                                   symbolName: String,
                                                   symbolClass: Class<T>): T? {
    val key = computeKey(moduleName, symbolName, symbolClass)
    // With a null scope, or a scope without a containing file, this returns null before the cache
    // is touched.
    val file = scope?.containingFile ?: return null
    // The value is cached per file and recomputed after any PSI modification count change.
    return CachedValuesManager.getCachedValue(file, key) CachedValueProvider@{
      // The module reference resolves to files, and the symbol is looked up inside them. Invalid
      // elements and elements not of symbolClass are dropped. minByOrNull on a Boolean ranks false
      // first, so a declaration outside an augmentation module wins. An empty list yields null.
      val symbolFromNodeModule = JSFileReferencesUtil.resolveModuleReference(file, moduleName)
        .filterIsInstance<JSElement>()
        .let { ES6PsiUtil.resolveSymbolInModules(symbolName, file, it) }
        .filter { it.element?.isValid == true }
        .mapNotNull { ObjectUtils.tryCast(it.element, symbolClass) }
        .minByOrNull { TypeScriptPsiUtil.isFromAugmentationModule(it) }
      return@CachedValueProvider CachedValueProvider.Result.create(symbolFromNodeModule, PsiModificationTracker.MODIFICATION_COUNT)
    }
  }

  fun resolveMergedInterfaceJSTypeFromNodeModule(scope: PsiElement?,
                                                 moduleName: String,
                                                 symbolName: String): JSRecordType {
    val key = computeKey(moduleName, symbolName, JSRecordType::class.java)
    // A missing file gives the empty NO_RECORD_TYPE rather than null.
    val file = scope?.containingFile ?: return JSTypeCastUtil.NO_RECORD_TYPE
    return CachedValuesManager.getCachedValue(file, key) CachedValueProvider@{
      // Members of every matching interface are appended in resolve order, and typeSource ends as
      // the last interface's source.
      val typeMembers = mutableListOf<JSRecordType.TypeMember>()
      var typeSource: JSTypeSource? = null
      JSFileReferencesUtil.resolveModuleReference(file, moduleName)
        .filterIsInstance<JSElement>()
        .let { ES6PsiUtil.resolveSymbolInModules(symbolName, file, it) }
        .filter { it.element?.isValid == true }
        .mapNotNull { it.element as? TypeScriptInterface }
        .map { it.jsType.asRecordType() }
        .forEach {
          typeSource = it.source
          typeMembers.addAll(it.typeMembers)
        }

      // When no interface matched, the result is an empty record with a default type source.
      val source = typeSource ?: JSTypeSourceFactory.createTypeSource(null, false)
      val jsType = JSRecordTypeImpl(source, typeMembers)
      CachedValueProvider.Result.create(jsType, PsiModificationTracker.MODIFICATION_COUNT)
    }!!
  }

  fun <T> disableIndexUpToDateCheckIn(scope: PsiElement, computable: () -> T): T {
    // Queries the symbol index for the scope's file with a dummy key; the processor stops at once.
    StubIndex.getInstance().processElements(JSSymbolIndex2.KEY, "foo-bar",
                                            scope.project,
                                            GlobalSearchScope.fileScope(scope.containingFile),
                                            null,
                                            JSElement::class.java) {
      false
    }

    // The index query above runs before this block, so it is not affected by the disabled check.
    return FileBasedIndexEx.disableUpToDateCheckIn<T> {
      computable()
    }
  }
}
