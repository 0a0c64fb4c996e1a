package com.intellij.javascript;

import com.intellij.execution.configurations.RunProfile;

/**
 * Marks a JavaScript run profile that can have the TypeScript compilation run before it is launched.
 */
public interface JSRunProfileWithCompileBeforeLaunchOption extends RunProfile {
}
