// Stand-in for com.itextpdf.kernel.pdf.PdfDocument (iText 7, whose licence rules it out here):
// the PDF that com.itextpdf.layout.Document lays out, written through OpenPDF to the writer's stream.
package com.itextpdf.kernel.pdf

class PdfDocument(internal val writer: PdfWriter)
