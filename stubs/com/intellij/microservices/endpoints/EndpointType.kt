// Stand-in for the microservices plug-in's EndpointType: the kind of endpoints a provider lists (HTTP server, API definition, ...).
package com.intellij.microservices.endpoints

class EndpointType(val queryTag: String)
