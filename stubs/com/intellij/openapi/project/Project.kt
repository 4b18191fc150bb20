// Stand-in for the host IDE's project, which events are logged for.
package com.intellij.openapi.project

interface Project
