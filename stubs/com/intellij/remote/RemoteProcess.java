// Stand-in for the host platform's RemoteProcess: a process that runs on another machine, seen as a local Process.
package com.intellij.remote;

public abstract class RemoteProcess extends Process {
}
