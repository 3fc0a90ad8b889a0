// Stand-in for com.itextpdf.layout.element.Table (iText 7, whose licence rules it out here):
// becomes an OpenPDF PdfPTable with the given relative column widths.
package com.itextpdf.layout.element

import com.itextpdf.layout.property.TextAlignment
import com.lowagie.text.pdf.PdfPTable

class Table(private val columnWidths: FloatArray) : BlockElement<Table>() {
    private val cells = ArrayList<Cell>()
    private var fullWidth = false

    fun useAllAvailableWidth(): Table {
        fullWidth = true
        return this
    }

    fun addCell(cell: Cell): Table {
        cells.add(cell)
        return this
    }

    override fun toOpenPdf(inheritedAlignment: TextAlignment?): PdfPTable {
        val alignment = textAlignment ?: inheritedAlignment
        return PdfPTable(columnWidths).apply {
            // Otherwise OpenPDF's default width of 80 percent applies.
            if (fullWidth) widthPercentage = 100f
            cells.forEach { addCell(it.toOpenPdf(alignment)) }
            // iText lays out a last row that is not full; OpenPDF would drop it.
            completeRow()
        }
    }
}
