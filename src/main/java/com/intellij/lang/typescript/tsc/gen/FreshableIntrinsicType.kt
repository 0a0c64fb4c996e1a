/*
 * Combines FreshableType and IntrinsicType without adding any members.
 */
package com.intellij.lang.typescript.tsc.gen

interface FreshableIntrinsicType : FreshableType, IntrinsicType
