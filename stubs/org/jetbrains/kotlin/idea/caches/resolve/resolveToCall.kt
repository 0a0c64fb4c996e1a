// Stand-in for the Kotlin plug-in's resolveToCall: the resolved call of an element; the stand-in host has no Kotlin resolve, so nothing resolves.
package org.jetbrains.kotlin.idea.caches.resolve

import org.jetbrains.kotlin.descriptors.CallableDescriptor
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.resolve.calls.model.ResolvedCall

fun KtElement.resolveToCall(): ResolvedCall<out CallableDescriptor>? = null
