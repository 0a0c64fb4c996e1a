// Stand-in for the microservices plug-in's UrlSegmentReference: a reference from one segment of a URL path written in code or a
// specification to the declarations of that segment.
package com.intellij.microservices.url.references

import com.intellij.psi.PsiReference

interface UrlSegmentReference : PsiReference
