// Stand-in for com.itextpdf.layout.element.Cell (iText 7, whose licence rules it out here):
// becomes an OpenPDF PdfPCell; its paragraphs take the cell's alignment unless they set their own.
package com.itextpdf.layout.element

import com.itextpdf.layout.property.TextAlignment
import com.lowagie.text.pdf.PdfPCell

class Cell : BlockElement<Cell>() {
    private val paragraphs = ArrayList<Paragraph>()

    fun add(element: Paragraph): Cell {
        paragraphs.add(element)
        return this
    }

    override fun toOpenPdf(inheritedAlignment: TextAlignment?): PdfPCell {
        val alignment = textAlignment ?: inheritedAlignment
        return PdfPCell().apply {
            paragraphs.forEach { addElement(it.toOpenPdf(alignment)) }
        }
    }
}
