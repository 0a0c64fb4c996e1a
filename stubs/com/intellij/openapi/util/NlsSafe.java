// Stand-in for the host platform's @NlsSafe: marks a string that needs no translation.
package com.intellij.openapi.util;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE, ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
public @interface NlsSafe {
}
