/*
 * Lets Html.fromHtml render unordered and ordered lists as plain text with bullets or numbers.
 * Callers first pass the markup through anonymize, then give this handler to the parser. The
 * handler remembers which list tag it saw last and writes a marker for each item. The opening flag
 * is ignored: the handler relies on each item producing an opening call followed by a closing
 * call.
 */
package com.seltafen.fitness.ui.views

import android.text.Editable
import android.text.Html
import org.xml.sax.XMLReader

class HTMLTagHandler : Html.TagHandler {

  companion object {
    private const val CUSTOM_UL_TAG = "ulc"
    private const val CUSTOM_OL_TAG = "olc"
    private const val CUSTOM_LI_TAG = "lic"
    private const val CUSTOM_DD_TAG = "ddc"

    // Renames list tags so that Html passes them on to this handler
    fun anonymize(html: String): String =
      html.replace("<ul", "<$CUSTOM_UL_TAG")
        .replace("</ul>", "</$CUSTOM_UL_TAG>")
        .replace("<ol", "<$CUSTOM_OL_TAG")
        .replace("</ol>", "</$CUSTOM_OL_TAG>")
        .replace("<dd", "<$CUSTOM_DD_TAG")
        .replace("</dd>", "</$CUSTOM_DD_TAG>")
        .replace("<li", "<$CUSTOM_LI_TAG")
        .replace("</li>", "</$CUSTOM_LI_TAG>")
  }

  /**
   * Set on both opening and closing of a list tag. Before any list tag has been seen it is null,
   * so items take the numbered branch.
   */
  var parent: String? = null
  /**
   * Flips on every item call, so only the first of each open/close pair writes output. For items A
   * and B: opening A appends the bullet and sets false, closing A sets true, and opening B appends
   * again.
   */
  var first = true
  /**
   * Starts at 1 and only grows.
   */
  var index = 1

  override fun handleTag(
    opening: Boolean,
    tag: String,
    output: Editable,
    xmlReader: XMLReader?
  ) {

    when (tag) {
      CUSTOM_UL_TAG -> parent = CUSTOM_UL_TAG
      CUSTOM_OL_TAG -> parent = CUSTOM_OL_TAG
    }

    when (tag) {
      CUSTOM_LI_TAG -> when (parent) {
        CUSTOM_UL_TAG -> {
          if (first) {
            output.append("\n\t•")
            first = false
          } else {
            first = true
          }
        }
        else -> {
          if (first) {
            // With index 1 this appends a newline, a tab and "1. ", and the next item gets 2.
            output.append("\n\t$index. ")
            first = false
            index += 1
          } else {
            first = true
          }
        }
      }
    }
  }
}
