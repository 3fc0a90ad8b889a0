/*
 * Shows an EMI report built from intent extras (holder name, total interest, total payment and a
 * list of comma-separated monthly rows) and lets the user export the same data as a PDF table. The
 * button click checks the storage permission, which only matters below Android 10, and the
 * permission callback resumes into generatePDF once it is granted. generatePDF writes through
 * MediaStore on Android 10 and later, or to an app-specific Downloads file on older versions.
 * After a successful write the button is rebound to open that file through FileProvider, or only
 * to show a message for MediaStore saves. generatePDF reads emiDetailsList, so it relies on
 * onCreate having run first.
 */
package com.zalmelor.gujaratiareacalculator.activities.emi_calculator

import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Cell
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Table
import com.itextpdf.layout.property.TextAlignment
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.adapter.EMIAdapter

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class ReportActivity : AppCompatActivity() {

    private lateinit var tvTotalInterest: TextView
    private lateinit var tvTotalPayment: TextView
    private lateinit var listViewEmiDetails: ListView
    private lateinit var btnGeneratePDF: Button
    private lateinit var emiAdapter: EMIAdapter
    /**
     * Shared by the list adapter and the PDF table; each entry is expected to hold month,
     * outstanding, principal, EMI and interest separated by commas.
     */
    private lateinit var emiDetailsList: ArrayList<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_emi_report)

        // Draws behind the system bars; the insets listener below then pads the root's top and
        // bottom by the bar heights so content is not hidden, and sets left and right padding to
        // zero.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)

        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = true

        val rootView = findViewById<View>(R.id.rootLayout)
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets: WindowInsetsCompat ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(0, systemBars.top, 0, systemBars.bottom)
            insets
        }

        // A missing extra shows as "N/A"; generatePDF reads the extra again with the same
        // fallback.
        val accountHolderName = intent.getStringExtra("accountHolderName") ?: "N/A"

        setSupportActionBar(findViewById(R.id.toolbar))
        // The non-null assertion holds because the toolbar was installed as the action bar on the
        // previous line.
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle("EMI Report")

        tvTotalInterest = findViewById(R.id.tvTotalInterest)
        tvTotalPayment = findViewById(R.id.tvTotalPayment)
        listViewEmiDetails = findViewById(R.id.listViewEmiDetails)
        btnGeneratePDF = findViewById(R.id.btnGeneratePDF)

        val tvAccountHolderName: TextView = findViewById(R.id.tvAccountHolderName)
        tvAccountHolderName.text = "Account Holder Name: $accountHolderName"

        // Receive data from the intent
        val totalInterest = intent.getDoubleExtra("totalInterest", 0.0)
        val totalPayment = intent.getDoubleExtra("totalPayment", 0.0)
        emiDetailsList = intent.getStringArrayListExtra("emiDetailsList") ?: arrayListOf()

        // Set values
        tvTotalInterest.text = "Total Interest: \u20b9${String.format("%.2f", totalInterest)}"
        tvTotalPayment.text = "Total Payment: \u20b9${String.format("%.2f", totalPayment)}"

        // Set ListView Adapter
        emiAdapter = EMIAdapter(this, emiDetailsList)
        listViewEmiDetails.adapter = emiAdapter

        // On Android 10+ checkPermission is always true, so the PDF is generated at once; older
        // versions first go through the permission dialog.
        btnGeneratePDF.setOnClickListener {
            if (checkPermission()) {
                generatePDF()
            } else {
                requestPermission()
            }
        }

    }

    /**
     * Returns true from Android 10 on without asking, and only below that does it consult
     * WRITE_EXTERNAL_STORAGE.
     */
    private fun checkPermission(): Boolean {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            true // Android 10+ (Q) does not need WRITE_EXTERNAL_STORAGE permission
        } else {
            ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun requestPermission() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            // Request code 1 is the value onRequestPermissionsResult matches before generating the
            // PDF.
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        } else {
            generatePDF() // Directly call for Android 10+
        }
    }


    // Handle the permission result
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked because exactly one permission is requested; an empty
        // result array, as on a cancelled dialog, falls into the denied branch.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission Granted
            generatePDF()
        } else {
            // Permission Denied
            Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show()

        }
    }


    /**
     * Any exception in writing, including a malformed row, is caught at the end and reported only
     * as a toast, leaving the button in its generate state.
     */
    private fun generatePDF() {

        try {
            val fileOutputStream: OutputStream
            val file: File?

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // These values place a file named EMI_Report.pdf with the PDF MIME type under the
                // shared Documents collection.
                val contentValues = ContentValues().apply {
                    put(MediaStore.Files.FileColumns.DISPLAY_NAME, "EMI_Report.pdf")
                    put(MediaStore.Files.FileColumns.MIME_TYPE, "application/pdf")
                    put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS)
                }
                // insert returns null when the row cannot be created, which is turned into an
                // IOException for the catch below.
                val uri = contentResolver.insert(MediaStore.Files.getContentUri("external"), contentValues)
                if (uri != null) {
                    fileOutputStream = contentResolver.openOutputStream(uri) ?: throw IOException("Error opening output stream")
                    // A null file tells the later "View PDF" handler that there is no path it can
                    // hand to FileProvider.
                    file = null // No file path when saved through MediaStore
                } else {
                    throw IOException("Error creating PDF file")
                }
            } else {
                file = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "EMI_Report.pdf")
                // FileOutputStream truncates any earlier EMI_Report.pdf in this directory, so each
                // export replaces the previous one.
                fileOutputStream = FileOutputStream(file)
            }

            // The writer, the PdfDocument and the layout Document wrap the same stream; content
            // added to the Document is written through this chain.
            val writer = PdfWriter(fileOutputStream)
            val pdfDocument = PdfDocument(writer)
            val document = Document(pdfDocument)

            // Title
            document.add(
                Paragraph("EMI Report")
                    .setTextAlignment(TextAlignment.CENTER)
                    .setBold()
                    .setFontSize(16f)
            )

            // Account Holder Name
            val accountHolderName = intent.getStringExtra("accountHolderName") ?: "N/A"
            document.add(
                Paragraph("Account Holder: $accountHolderName")
                    .setBold()
                    .setFontSize(14f)
                    .setMarginTop(10f)
            )

            // Total Interest and Payment
            document.add(Paragraph("Total Interest: \u20b9${String.format("%.2f", intent.getDoubleExtra("totalInterest", 0.0))}"))
            document.add(Paragraph("Total Payment: \u20b9${String.format("%.2f", intent.getDoubleExtra("totalPayment", 0.0))}"))

            // Create a table with proper formatting
            val table = Table(floatArrayOf(1f, 2f, 2f, 2f, 2f)) // Column width distribution
                .useAllAvailableWidth()

            // Add table header
            table.addCell(Cell().add(Paragraph("Month").setBold()).setTextAlignment(TextAlignment.CENTER))
            table.addCell(Cell().add(Paragraph("Outstanding Amount").setBold()).setTextAlignment(TextAlignment.CENTER))
            table.addCell(Cell().add(Paragraph("Principal Amount").setBold()).setTextAlignment(TextAlignment.CENTER))
            table.addCell(Cell().add(Paragraph("EMI").setBold()).setTextAlignment(TextAlignment.CENTER))
            table.addCell(Cell().add(Paragraph("Interest Amount").setBold()).setTextAlignment(TextAlignment.CENTER))

            // Add data from emiDetailsList
            for (item in emiDetailsList) {
                // An entry with fewer than five parts throws an index exception; an amount that
                // itself contains a comma shifts every later column.
                val parts = item.split(",")
                table.addCell(Cell().add(Paragraph(parts[0])).setTextAlignment(TextAlignment.CENTER)) // Month
                table.addCell(Cell().add(Paragraph("\u20b9${parts[1]}")).setTextAlignment(TextAlignment.RIGHT)) // Outstanding Amount
                table.addCell(Cell().add(Paragraph("\u20b9${parts[2]}")).setTextAlignment(TextAlignment.RIGHT)) // Principal Amount
                table.addCell(Cell().add(Paragraph("\u20b9${parts[3]}")).setTextAlignment(TextAlignment.RIGHT)) // EMI
                table.addCell(Cell().add(Paragraph("\u20b9${parts[4]}")).setTextAlignment(TextAlignment.RIGHT)) // Interest Amount
            }

            // Add table to document
            document.add(table)

            // Close the document
            document.close()
            fileOutputStream.close()

            Toast.makeText(this, "PDF saved successfully!", Toast.LENGTH_LONG).show()

            // Open PDF: a file saved through MediaStore is only reported with a message
            btnGeneratePDF.text = "View PDF" // Change Button Text to "View PDF"
            btnGeneratePDF.setOnClickListener {
                if (file != null) {
                    openPDF(file) // Android 9 and below
                } else {
                    Toast.makeText(this, "PDF saved in Documents folder", Toast.LENGTH_LONG).show()
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Error creating PDF", Toast.LENGTH_SHORT).show()
        }
    }

    private fun openPDF(file: File) {
        try {
            // The authority must match a FileProvider declared for this package whose paths cover
            // the Downloads files directory; otherwise getUriForFile throws and the generic catch
            // shows "Error opening PDF".
            val uri = FileProvider.getUriForFile(
                this,
                "${packageName}.provider",
                file
            )

            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/pdf")
                // Lets the receiving viewer read the content URI without needing storage
                // permission of its own.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            }

            startActivity(intent)

        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "No PDF viewer found!", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Error opening PDF", Toast.LENGTH_SHORT).show()
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Sends the toolbar's up arrow through the same back handling as the system back button,
     * closing this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
