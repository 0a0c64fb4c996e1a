// Stand-in for the host platform's SdkAdditionalData: what an SDK's kind keeps beside its home.
package com.intellij.openapi.projectRoots;

public interface SdkAdditionalData {
}
