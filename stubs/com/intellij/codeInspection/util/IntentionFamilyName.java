// Stand-in for the host platform's IntentionFamilyName: marks a string as an intention's family name.
package com.intellij.codeInspection.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.TYPE_USE, ElementType.LOCAL_VARIABLE, ElementType.FIELD})
public @interface IntentionFamilyName {
}
