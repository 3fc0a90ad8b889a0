// Stand-in for com.itextpdf.kernel.pdf.PdfWriter (iText 7, whose licence rules it out here):
// holds the stream that com.itextpdf.layout.Document writes through OpenPDF.
package com.itextpdf.kernel.pdf

import java.io.OutputStream

class PdfWriter(internal val outputStream: OutputStream)
