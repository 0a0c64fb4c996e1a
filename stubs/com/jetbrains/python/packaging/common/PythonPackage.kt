// Stand-in for the Python plug-in's PythonPackage: an installed package's name and version.
package com.jetbrains.python.packaging.common

open class PythonPackage(val name: String, val version: String)
