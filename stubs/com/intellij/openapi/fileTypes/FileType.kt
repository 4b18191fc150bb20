// Stand-in for the host IDE's file type: only its name is used.
package com.intellij.openapi.fileTypes

interface FileType {
  val name: String
}
