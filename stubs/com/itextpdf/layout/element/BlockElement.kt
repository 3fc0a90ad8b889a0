// Stand-in for com.itextpdf.layout.element.BlockElement (iText 7, whose licence rules it out here):
// the base of Paragraph, Cell and Table, turned into OpenPDF elements when added to a Document.
package com.itextpdf.layout.element

import com.itextpdf.layout.property.TextAlignment

abstract class BlockElement<T : BlockElement<T>> {
    internal var textAlignment: TextAlignment? = null

    @Suppress("UNCHECKED_CAST")
    fun setTextAlignment(alignment: TextAlignment): T {
        textAlignment = alignment
        return this as T
    }

    /** The OpenPDF element for this one; [inheritedAlignment] comes from the enclosing element. */
    internal abstract fun toOpenPdf(inheritedAlignment: TextAlignment?): com.lowagie.text.Element
}
