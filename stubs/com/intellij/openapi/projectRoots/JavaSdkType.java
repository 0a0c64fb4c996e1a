// Stand-in for the Java plug-in's JavaSdkType: marks SDK kinds that are Java SDKs.
package com.intellij.openapi.projectRoots;

public interface JavaSdkType {
}
