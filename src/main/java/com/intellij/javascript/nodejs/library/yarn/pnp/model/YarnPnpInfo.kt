/*
 * Holds the environment's "pnp.resolveVirtual" flag, which is shared by dependencies.
 */
package com.intellij.javascript.nodejs.library.yarn.pnp.model

class YarnPnpInfo(val isVirtualResolved: Boolean)
