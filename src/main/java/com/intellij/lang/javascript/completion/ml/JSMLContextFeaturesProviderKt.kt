/*
 * Helpers that turn qualified names and JS types into lowercase word lists, find library source
 * roots, and cache per-holder values in soft references. The keys declared here name values stored
 * on a user-data holder. getOrPutSoftUserData stores each value together with the PSI modification
 * tracker, so a cached entry reads back as stale once the PSI changes.
 */
package com.intellij.lang.javascript.completion.ml

import com.intellij.lang.javascript.psi.JSNamespace
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType
import com.intellij.lang.javascript.psi.types.JSWrapperType
import com.intellij.lang.javascript.psi.util.SoftlyCachedValue
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.codeStyle.NameUtil
import com.intellij.psi.util.PsiModificationTracker

/**
 * The words and files the context provider caches on the reference expression at the caret, for the element features.
 */
val EXPECTED_TYPE_WORDS_KEY = Key.create<SoftlyCachedValue<List<String>>>("js.ml.expected.type.words")
val INITIALIZED_ELEMENT_WORDS_KEY = Key.create<SoftlyCachedValue<List<String>>>("js.ml.initialized.element.words")
val REFERENCED_FILES_KEY = Key.create<SoftlyCachedValue<Set<VirtualFile>>>("js.ml.referenced.files")
val REFERENCED_MODULES_KEY = Key.create<SoftlyCachedValue<Set<VirtualFile>>>("js.ml.referenced.modules")

/**
 * Only the part after the last dot is kept, so "ns.fooBar" contributes the words of "fooBar"
 * alone. That part is split on underscores, and each piece is then broken into lowercase words.
 */
fun wordsFromQualifiedName(name: String) =
  name.split('.').last().split('_').flatMap { NameUtil.nameToWordsLowerCase(it) }

/**
 * Project files that are not in a library give null, so callers can test library membership and
 * get the root in one step.
 */
fun getLibrarySourceRootForFile(fileIndex: ProjectFileIndex, file: VirtualFile): VirtualFile? {
  return if (fileIndex.isInLibrary(file))
    fileIndex.getSourceRootForFile(file)
  else
    null
}

/**
 * A cached value that is missing or stale makes calc run once, and its result is stored before
 * being returned. Later reads get that stored value until a PSI modification makes it stale.
 */
internal inline fun <T : Any> getOrPutSoftUserData(holder: UserDataHolder, key: Key<SoftlyCachedValue<T>>,
                                                                 project: Project,
                                                                 calc: () -> T): T {
  return (holder.getUserData(key)?.getUpToDateOrNull() ?: calc().also {
    holder.putUserData(key, SoftlyCachedValue(it, PsiModificationTracker.getInstance(project)))
  })
}

/**
 * Walks the type recursively, and each branch shapes the result differently. A generic type adds
 * the words of its base type and then those of every argument. A union or intersection adds the
 * words of all its members, and a wrapper adds those of its original type. A namespace adds the
 * words of its simple type text, and any other type adds nothing.
 */
fun identifiersFromType(type: JSType): List<String> {
  return when (type) {
    is JSGenericTypeImpl -> {
      mutableListOf<String>().also { list ->
        list.addAll(identifiersFromType(type.type))
        list.addAll(type.arguments.flatMap { identifiersFromType(it) })
      }
    }
    is JSUnionOrIntersectionType -> {
      type.types.flatMap { identifiersFromType(it) }
    }
    is JSWrapperType -> {
      identifiersFromType(type.originalType)
    }
    is JSNamespace -> {
      wordsFromQualifiedName(type.getTypeText(JSType.TypeTextFormat.SIMPLE))
    }
    else -> emptyList()
  }
}
