// Stand-in for the microservices plug-in's ClientGeneratorSetting: the user's choices for client generation.
package com.intellij.microservices.client.generator

class ClientGeneratorSetting
