// Stand-in for the DevTools protocol client's NodeWipVm: a Node VM reached through its inspector.
package org.jetbrains.wip

interface NodeWipVm : WipVm
