// Stand-in for the host platform's MDN documentation lookups; the MDN reference is not bundled here, so no symbol has a page.
package com.intellij.documentation.mdn

fun getJsMdnDocumentation(namespace: MdnApiNamespace, qualifiedName: String): MdnSymbolDocumentation? = null
