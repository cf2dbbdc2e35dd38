/*
 * Maps document file extensions to display labels. Several extensions share one label; for
 * example, doc and docx both show Document.
 */
package com.seltafen.fitness.modules.chat.legacy.utils

enum class ChatAttachmentType(val extension: String, val displayValue: String) {
        PDF("pdf", "PDF"),
        DOC("doc", "Document"),
        DOCX("docx", "Document"),
        PPT("ppt", "Presentation"),
        PPTX("pptx", "Presentation"),
        XLS("xls", "Excel Sheet"),
        XLSX("xlsx", "Excel Sheet"),
}
