// Stand-in for the host platform's AreaInstance: an owner of extensions (application or project).
package com.intellij.openapi.extensions;

public interface AreaInstance {
}
