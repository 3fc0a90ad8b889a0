// Stand-in for com.itextpdf.layout.property.TextAlignment (iText 7, whose licence rules it out here).
package com.itextpdf.layout.property

import com.lowagie.text.Element

/**
 * Only three values here; iText also has justified alignments.
 */
enum class TextAlignment(internal val openPdfAlignment: Int) {
    LEFT(Element.ALIGN_LEFT),
    CENTER(Element.ALIGN_CENTER),
    RIGHT(Element.ALIGN_RIGHT)
}
