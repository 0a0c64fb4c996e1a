// Stand-in for the microservices plug-in's ExternalEndpointsFilter: asks for endpoints defined outside the project's sources.
package com.intellij.microservices.endpoints

object ExternalEndpointsFilter : EndpointsFilter
