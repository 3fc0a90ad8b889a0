// Stand-in for com.itextpdf.layout.element.Paragraph (iText 7, whose licence rules it out here):
// becomes an OpenPDF Paragraph in Helvetica, 12 pt unless set, as iText's default font.
package com.itextpdf.layout.element

import com.itextpdf.layout.property.TextAlignment
import com.lowagie.text.Font

class Paragraph(private val text: String) : BlockElement<Paragraph>() {
    private var bold = false
    private var fontSize = 12f
    private var marginTop = 0f

    fun setBold(): Paragraph {
        bold = true
        return this
    }

    fun setFontSize(fontSize: Float): Paragraph {
        this.fontSize = fontSize
        return this
    }

    fun setMarginTop(value: Float): Paragraph {
        marginTop = value
        return this
    }

    override fun toOpenPdf(inheritedAlignment: TextAlignment?): com.lowagie.text.Element {
        // Font is always Helvetica, either bold or normal.
        val font = Font(Font.HELVETICA, fontSize, if (bold) Font.BOLD else Font.NORMAL)
        return com.lowagie.text.Paragraph(text, font).apply {
            alignment = (textAlignment ?: inheritedAlignment ?: TextAlignment.LEFT).openPdfAlignment
            spacingBefore = marginTop
        }
    }
}
