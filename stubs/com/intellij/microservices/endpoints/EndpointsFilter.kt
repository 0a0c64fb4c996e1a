// Stand-in for the microservices plug-in's EndpointsFilter: what part of a project the endpoints view asks a provider for.
package com.intellij.microservices.endpoints

interface EndpointsFilter
