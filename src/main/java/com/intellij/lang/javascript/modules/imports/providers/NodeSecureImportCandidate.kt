/*
 * Builds an auto-import descriptor for a Node core export and redirects it to the "node:"-prefixed
 * module. createDescriptor first lets JSImportDescriptorBuilder produce an ordinary descriptor,
 * then the companion helpers look for the ambient module's prefixed sibling under the same parent.
 * When that redirection does not apply, no descriptor is produced. Equality and hashing add the
 * import context to the base candidate's identity.
 */
package com.intellij.lang.javascript.modules.imports.providers

import com.intellij.lang.ecmascript6.actions.JSImportDescriptorBuilder
import com.intellij.lang.javascript.modules.JSImportPlaceInfo
import com.intellij.lang.javascript.modules.imports.JSImportDescriptor
import com.intellij.lang.javascript.modules.imports.JSImportedElementDescriptor
import com.intellij.lang.javascript.modules.imports.JSModuleDescriptor
import com.intellij.lang.javascript.modules.imports.JSSimpleImportCandidate
import com.intellij.lang.javascript.modules.imports.JSSimpleImportDescriptor
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil
import com.intellij.psi.PsiElement
import java.util.Objects
import kotlin.streams.asSequence

class NodeSecureImportCandidate(
  name: String,
  candidate: PsiElement,
  place: PsiElement,
  private val context: JSImportPlaceInfo.ImportContext
) : JSSimpleImportCandidate(name, candidate, place) {

  /**
   * Returns null if the candidate element or the place is no longer available, if the builder
   * yields nothing, or if no prefixed counterpart applies; the provider then drops the candidate.
   */
  override fun createDescriptor(): JSImportDescriptor? {
    val element = getElement() ?: return null
    val effectivePlace = myPlace.element ?: return null
    val descriptor = JSImportDescriptorBuilder(effectivePlace).createDescriptor(getName(), element, context) ?: return null
    return createSecureDescriptor(descriptor)
  }

  override fun getPriority(): Int = 2

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    if (!super.equals(other)) return false

    other as NodeSecureImportCandidate

    // Candidates that differ only in import context are unequal, and hashCode mixes in the same
    // field to stay consistent.
    return context == other.context
  }

  override fun hashCode(): Int {
    return Objects.hash(super.hashCode(), context)
  }

  companion object {
    private fun createSecureDescriptor(descriptor: JSImportDescriptor): JSImportDescriptor? {
      val moduleDescriptor = descriptor.moduleDescriptor
      val secureModuleDescriptor = getSecureModuleDescriptor(moduleDescriptor) ?: return null
      // Keeps the imported element from the built descriptor and replaces only its module.
      return JSSimpleImportDescriptor(secureModuleDescriptor, descriptor as JSImportedElementDescriptor)
    }

    // Maps an ambient core module to its "node:"-prefixed counterpart declared alongside it
    private fun getSecureModuleDescriptor(moduleDescriptor: JSModuleDescriptor): JSModuleDescriptor? {
      val module = moduleDescriptor.module as? TypeScriptModule ?: return null
      val moduleParent = module.context ?: return null
      // For a declared name "module:fs" this yields "fs"; a name without the "module:" prefix
      // yields an empty string instead.
      val moduleName = module.name?.substringAfter("module:", "") ?: return null
      // Only an ambient module whose declared name matches the descriptor's module name is
      // redirected.
      if (moduleName != moduleDescriptor.moduleName) return null
      // An already prefixed name such as "node:fs" contains the marker and is skipped, so the
      // prefix is never doubled.
      if (moduleName.contains(NodeSecureImports.SCHEMA_MARKER)) return null
      val secureModuleName = "${NodeSecureImports.NODE_SCHEMA}$moduleName"
      // Searches the parent's children for "module:node:fs"; if none matches, the descriptor still
      // carries the prefixed name with a null module.
      val secureModule = JSStubBasedPsiTreeUtil.getFilteredFileOrModuleChildrenStream(moduleParent, null, TypeScriptModule::class.java)
        .asSequence()
        .firstOrNull { it.name == "module:$secureModuleName" }
      return JSModuleDescriptor.SimpleModuleDescriptor(secureModule, secureModuleName)
    }

  }
}
