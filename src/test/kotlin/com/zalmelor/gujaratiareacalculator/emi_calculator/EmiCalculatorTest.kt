/*
 * Robolectric tests for the EMI calculator and its report screen. openEmi goes through the main
 * screen's list row at position 4, and next() follows each started intent after checking its
 * target class. calculate fills the amount, the yearly rate, the months and the name, then presses
 * Calculate. openReport does this for 100000 at 12% over 12 months and opens ReportActivity. row()
 * renders one list row through the adapter. generatePdf routes the MediaStore insert to a cache
 * file through the shadow content resolver and extracts the PDF's text with PdfReader.
 */
package com.zalmelor.gujaratiareacalculator.emi_calculator

import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.lowagie.text.pdf.PdfReader
import com.lowagie.text.pdf.parser.PdfTextExtractor
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.emi_calculator.EmiCalculatorActivity
import com.zalmelor.gujaratiareacalculator.activities.emi_calculator.ReportActivity
import com.zalmelor.gujaratiareacalculator.activities.main.MainActivity
import com.zalmelor.gujaratiareacalculator.adapter.viewholders.MainViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class EmiCalculatorTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The assertion fails the test if no activity, or a different one, was started.
     */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    /** Opens the EMI screen from the main screen's EMI row, as a user does. */
    private fun openEmi(): EmiCalculatorActivity {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.support.customtabs.action.CustomTabsService")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        (list.findViewHolderForAdapterPosition(4) as MainViewHolder).parent.performClick()
        return next(main, EmiCalculatorActivity::class.java)
    }

    private fun EmiCalculatorActivity.calculate(amount: String, rate: String, months: String, name: String = "") {
        findViewById<TextInputEditText>(R.id.etLoanAmount).setText(amount)
        findViewById<TextInputEditText>(R.id.etInterestRate).setText(rate)
        findViewById<TextInputEditText>(R.id.etLoanTenure).setText(months)
        findViewById<TextInputEditText>(R.id.etAccountHolderName).setText(name)
        findViewById<Button>(R.id.btnCalculate).performClick()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun openReport(): ReportActivity {
        // The name has letters and a space only, which View Report accepts.
        val emi = openEmi().apply { calculate("100000", "12", "12", "Ravi Patel") }
        emi.findViewById<Button>(R.id.btnViewReport).performClick()
        return next(emi, ReportActivity::class.java)
    }

    private fun ReportActivity.row(position: Int): String {
        val list = findViewById<ListView>(R.id.listViewEmiDetails)
        // Passing a null convertView builds a fresh row. The FrameLayout only supplies a parent
        // for inflating the layout.
        val row = list.adapter.getView(position, null, FrameLayout(this))
        return listOf(R.id.tvMonth, R.id.tvBalance, R.id.tvPrincipal, R.id.tvEMI, R.id.tvInterest)
            .joinToString(" ") { row.findViewById<TextView>(it).text }
    }

    /** Taps Generate PDF with MediaStore's first new item kept in a file; returns the PDF's text and the item's values. */
    private fun ReportActivity.generatePdf(): Pair<String, ContentValues> {
        val resolver = shadowOf(contentResolver)
        val uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 1)
        val file = File(cacheDir, "media1")
        // With the next inserted id set to 1, the URI returned by the insert matches the one the
        // streams are registered for.
        resolver.setNextDatabaseIdForInserts(1)
        // The PDF bytes written through the resolver land in this file, and the input supplier
        // reads them back.
        resolver.registerOutputStreamSupplier(uri) { FileOutputStream(file) }
        resolver.registerInputStreamSupplier(uri) { FileInputStream(file) }
        findViewById<Button>(R.id.btnGeneratePDF).performClick()
        assertEquals("PDF saved successfully!", ShadowToast.getTextOfLatestToast())
        val reader = PdfReader(contentResolver.openInputStream(uri)!!.use { it.readBytes() })
        // Text is extracted page by page and joined, so a table that runs onto a second page is
        // still searched.
        val text = (1..reader.numberOfPages).joinToString("\n") { PdfTextExtractor(reader).getTextFromPage(it) }
        // single() asserts that exactly one MediaStore insert was made.
        return text to resolver.insertStatements.single().contentValues
    }

    @Test
    fun calculateShowsEmiAndTotals() {
        val emi = openEmi()
        emi.calculate("100000", "12", "12")
        // The monthly rate is 12/12/100 = 0.01, so EMI = 100000 × 0.01 × 1.01¹² / (1.01¹² − 1) ≈
        // 8884.88. Twelve payments come to 106618.55, and minus the loan that leaves 6618.55
        // interest.
        assertEquals("EMI: ₹8884.88", emi.text(R.id.tvEmi))
        assertEquals("Total Interest: ₹6618.55", emi.text(R.id.tvTotalInterest))
        assertEquals("Total Payment: ₹106618.55", emi.text(R.id.tvTotalPayment))
        assertEquals(View.VISIBLE, emi.findViewById<View>(R.id.btnViewReport).visibility)
    }

    @Test
    fun calculateRejectsEmptyZeroAndNonNumericValues() {
        val emi = openEmi()
        emi.calculate("100000", "12", "")
        assertEquals("Please enter all values", ShadowToast.getTextOfLatestToast())
        // A zero rate passes the empty check but is rejected as invalid, like non-numeric text.
        emi.calculate("100000", "0", "12")
        assertEquals("Enter valid values", ShadowToast.getTextOfLatestToast())
        emi.calculate("abc", "12", "12")
        assertEquals("Enter valid values", ShadowToast.getTextOfLatestToast())
        // After only rejected inputs the result card stays hidden.
        assertEquals(View.GONE, emi.findViewById<View>(R.id.resultCard).visibility)
    }

    @Test
    fun viewReportShowsNameTotalsAndOneRowPerMonth() {
        val report = openReport()
        assertEquals("Account Holder Name: Ravi Patel", report.text(R.id.tvAccountHolderName))
        assertEquals("Total Interest: ₹6618.55", report.text(R.id.tvTotalInterest))
        assertEquals("Total Payment: ₹106618.55", report.text(R.id.tvTotalPayment))
        assertEquals(12, report.findViewById<ListView>(R.id.listViewEmiDetails).adapter.count)
    }

    @Test
    fun emiRowsSplitEachPaymentAndPayTheLoanOff() {
        val report = openReport()
        // The first month's interest is 1% of 100000 = 1000.00. The principal is 8884.88 − 1000 =
        // 7884.88, so 92115.12 is left.
        assertEquals("1 ₹92115.12 ₹7884.88 ₹8884.88 ₹1000.00", report.row(0))
        // The last interest, 87.97, is 1% of the balance 8796.91 that the last principal clears,
        // leaving 0.00.
        assertEquals("12 ₹0.00 ₹8796.91 ₹8884.88 ₹87.97", report.row(11))
    }

    @Test
    fun viewReportNeedsALettersOnlyName() {
        val emi = openEmi()
        emi.calculate("100000", "12", "12", "")
        emi.findViewById<Button>(R.id.btnViewReport).performClick()
        assertEquals("Please enter Account Holder Name", ShadowToast.getTextOfLatestToast())
        emi.findViewById<TextInputEditText>(R.id.etAccountHolderName).setText("Ravi 2")
        emi.findViewById<Button>(R.id.btnViewReport).performClick()
        assertEquals("Enter only letters for Account Holder Name", ShadowToast.getTextOfLatestToast())
        // This drains every started intent. None targets a component, so View Report opened
        // nothing.
        assertTrue(generateSequence { shadowOf(emi).nextStartedActivity }.none { it.component != null })
    }

    @Test
    fun generatePdfSavesTheReportInDocuments() {
        val report = openReport()
        val (text, row) = report.generatePdf()
        assertEquals("EMI_Report.pdf", row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("Documents", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertTrue(text, text.contains("Account Holder: Ravi Patel"))
        assertTrue(text, text.contains("92115.12") && text.contains("8796.91"))
        val button = report.findViewById<Button>(R.id.btnGeneratePDF)
        // After a save the button's label changes, and a second click shows where the file is
        // instead of saving again.
        assertEquals("View PDF", button.text.toString())
        button.performClick()
        assertEquals("PDF saved in Documents folder", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun reportWithoutRowsShowsZerosAndAPdfWithOnlyTheHeader() {
        // An intent without extras gives the name N/A, zero totals and no rows.
        val report = Robolectric.buildActivity(ReportActivity::class.java, Intent()).setup().get()
        assertEquals("Account Holder Name: N/A", report.text(R.id.tvAccountHolderName))
        assertEquals("Total Payment: ₹0.00", report.text(R.id.tvTotalPayment))
        assertEquals(0, report.findViewById<ListView>(R.id.listViewEmiDetails).adapter.count)
        val (text, _) = report.generatePdf()
        // Nothing after the header's last "Amount" means the PDF has the table header but no rows.
        assertTrue(text, text.contains("Month") && text.substringAfterLast("Amount").isBlank())
    }
}
