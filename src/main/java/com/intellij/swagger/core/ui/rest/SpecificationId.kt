/*
 * Gives specification identifiers their own type, backed by a single UUID.
 */
package com.intellij.swagger.core.ui.rest

import java.util.UUID

@JvmInline
value class SpecificationId(val uuid: UUID)
