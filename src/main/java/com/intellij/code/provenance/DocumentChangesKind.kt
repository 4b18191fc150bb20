package com.intellij.code.provenance

/**
 * How a changed line came to be. The first five kinds are the AI and agent ones: [aiGenerated] is
 * true for them and false for the kinds a person produces in the editor.
 */
enum class DocumentChangesKind(val aiGenerated: Boolean) {
  AI_INLINE_COMPLETION(true),
  AI_CODE_GENERATION(true),
  AI_APPLY_SNIPPET(true),
  CLAUDE_CODE_GENERATION(true),
  JUNIE_CODE_GENERATION(true),
  TYPING(false),
  PASTE(false),
  COMPLETION(false),
  REFACTORING(false),
  UNKNOWN(false),
}
