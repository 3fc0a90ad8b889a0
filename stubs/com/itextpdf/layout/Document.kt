// Stand-in for com.itextpdf.layout.Document (iText 7, whose licence rules it out here): lays out
// the added elements with OpenPDF on A4 pages with 36 pt margins, as iText does, and writes the PDF
// to the PdfWriter's stream; close() finishes the PDF and closes that stream.
package com.itextpdf.layout

import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.layout.element.BlockElement
import com.lowagie.text.PageSize
import com.lowagie.text.pdf.PdfWriter

class Document(pdfDocument: PdfDocument) {
    private val document = com.lowagie.text.Document(PageSize.A4, 36f, 36f, 36f, 36f)

    init {
        PdfWriter.getInstance(document, pdfDocument.writer.outputStream)
        document.open()
    }

    fun add(element: BlockElement<*>): Document {
        document.add(element.toOpenPdf(null))
        return this
    }

    fun close() {
        document.close()
    }
}
