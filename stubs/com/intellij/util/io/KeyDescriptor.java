// Stand-in for the host platform's KeyDescriptor: writes and reads the keys of a persistent map.
package com.intellij.util.io;

public interface KeyDescriptor<T> extends DataExternalizer<T> {
}
