// Stand-in for the host platform's LibraryOrSdkOrderEntry: a dependency on a library or an SDK.
package com.intellij.openapi.roots;

public interface LibraryOrSdkOrderEntry extends OrderEntry {
}
