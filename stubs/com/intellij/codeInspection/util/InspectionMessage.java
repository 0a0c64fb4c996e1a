// Stand-in for the host platform's InspectionMessage: marks a user-visible inspection text.
package com.intellij.codeInspection.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface InspectionMessage {
}
