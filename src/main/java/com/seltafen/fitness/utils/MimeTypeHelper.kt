/*
 * Groups MIME type strings as compile-time constants; openDocumentChooser uses the PDF one as its
 * default.
 */
package com.seltafen.fitness.utils

object MimeTypeHelper {
    const val MIME_TYPE_IMAGE_JPEG = "image/jpg"
    const val MIME_TYPE_PLAIN_TEXT = "plain/text"
    const val MIME_TYPE_PDF = "application/pdf"
    const val MIME_TYPE_TEXT_HTML = "text/html"
    const val MIME_TYPE_MESSAGE_RFC_822 = "message/rfc822"
}
