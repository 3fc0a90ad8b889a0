/*
 * Computes a fixed monthly loan installment from the entered amount, annual rate and tenure in
 * months, then shows the installment, total interest and total payment. It also builds a
 * month-by-month repayment schedule. calculateEMI stores the totals and the schedule in fields.
 * The report button reads those fields, together with a validated account holder name, and passes
 * them to ReportActivity. If no calculation has succeeded yet, the fields still hold 0.0 and an
 * empty list. A banner ad is requested only when PurchaseHandler reports that ads have not been
 * removed.
 */
package com.zalmelor.gujaratiareacalculator.activities.emi_calculator

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.textfield.TextInputEditText
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.utils.purchase_handler.PurchaseHandler
import kotlin.math.pow

class EmiCalculatorActivity : AppCompatActivity() {
    private lateinit var etLoanAmount: TextInputEditText
    private lateinit var etInterestRate: TextInputEditText
    private lateinit var etLoanTenure: TextInputEditText
    private lateinit var btnCalculate: Button
    private lateinit var tvEmi: TextView
    private lateinit var tvTotalInterest: TextView
    private lateinit var tvTotalPayment: TextView
    private lateinit var resultCard: View
    private lateinit var btnViewReport: Button
    private lateinit var etAccountHolderName: TextInputEditText
    /**
     * Each entry is "month,balance,principal part,installment,interest part", with amounts at two
     * decimals. It is cleared and refilled only by a calculation that passes validation, so a
     * rejected input keeps the previous schedule.
     */
    private val emiDetailsList = ArrayList<String>()
    private var totalInterest: Double = 0.0
    private var totalPayment: Double = 0.0

    //Ads
    private lateinit var adView: AdView
    private lateinit var purchaseHandler: PurchaseHandler


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_emi_calculator)
        WindowCompat.setDecorFitsSystemWindows(window, false)

        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)

        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = true

        // The window no longer fits system windows, so the root view is padded by the status and
        // navigation bar heights. Without this, content would draw under those bars. Side padding
        // is forced to 0.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootLayout)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(0, systemBars.top, 0, systemBars.bottom)
            insets
        }

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            title = "EMI Calculator"
        }

        etLoanAmount = findViewById(R.id.etLoanAmount)
        etInterestRate = findViewById(R.id.etInterestRate)
        etLoanTenure = findViewById(R.id.etLoanTenure)
        btnCalculate = findViewById(R.id.btnCalculate)
        btnViewReport = findViewById(R.id.btnViewReport)

        tvEmi = findViewById(R.id.tvEmi)
        tvTotalInterest = findViewById(R.id.tvTotalInterest)
        tvTotalPayment = findViewById(R.id.tvTotalPayment)
        resultCard = findViewById(R.id.resultCard)

        etAccountHolderName = findViewById(R.id.etAccountHolderName)

        btnCalculate.setOnClickListener {
            calculateEMI()
        }

        btnViewReport.setOnClickListener {
            val accountHolderName =
                etAccountHolderName.text.toString().trim()

            if (accountHolderName.isEmpty()) {
                Toast.makeText(this, "Please enter Account Holder Name", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            } else if (!accountHolderName.matches("^[a-zA-Z ]+$".toRegex())) {
                Toast.makeText(this, "Enter only letters for Account Holder Name", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The totals and schedule are whatever the last successful calculateEMI left in the
            // fields, not values read from the inputs now.
            val intent = Intent(this, ReportActivity::class.java)
            intent.putExtra("accountHolderName", accountHolderName)
            intent.putExtra("totalInterest", totalInterest)
            intent.putExtra("totalPayment", totalPayment)
            intent.putStringArrayListExtra("emiDetailsList", emiDetailsList)

            startActivity(intent)
        }


        MobileAds.initialize(this) {}
        purchaseHandler = PurchaseHandler(context = this)
        adView = findViewById(R.id.adView)
        // MobileAds is initialized with an empty callback, and the ad request goes out only for
        // users without the ad-removal purchase.
        if (!purchaseHandler.isAdRemoved){
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
        }

    }

    private fun calculateEMI() {
        val loanAmount =
            etLoanAmount.text.toString()
        val interestRate =
            etInterestRate.text.toString()
        val tenure =
            etLoanTenure.text.toString()


        // Blank fields are checked before parsing so they get their own message rather than "Enter
        // valid values".
        if (loanAmount.isEmpty() || interestRate.isEmpty() || tenure.isEmpty()) {
            Toast.makeText(this, "Please enter all values", Toast.LENGTH_SHORT).show()
            return
        }

        val principal = loanAmount.toDoubleOrNull()
        val rate = interestRate.toDoubleOrNull()
        val time = tenure.toIntOrNull()

        // Tenure must be a whole number of months, so "12.5" fails toIntOrNull. A zero rate is
        // rejected, which also keeps the formula's divisor (1 + r)^n − 1 from being zero.
        if (principal == null || rate == null || time == null || principal <= 0 || rate <= 0 || time <= 0) {
            Toast.makeText(this, "Enter valid values", Toast.LENGTH_SHORT).show()
            return
        }

        // Annual percent to monthly fraction, for example 12 becomes 12 / 12 / 100 = 0.01.
        val monthlyRate = rate / 12 / 100
        // Standard annuity formula P·r·(1+r)^n / ((1+r)^n − 1). For P = 100000, r = 0.01 and n =
        // 12, (1.01)^12 ≈ 1.126825, so EMI ≈ 8884.88. The total payment is then ≈ 106618.55 and
        // the total interest ≈ 6618.55.
        val emi =
            (principal * monthlyRate * (1 + monthlyRate).pow(time)) / ((1 + monthlyRate).pow(time) - 1)
        totalPayment = emi * time
        totalInterest = totalPayment - principal

        tvEmi.text = "EMI: ₹${String.format("%.2f", emi)}"
        tvTotalInterest.text = "Total Interest: ₹${String.format("%.2f", totalInterest)}"
        tvTotalPayment.text = "Total Payment: ₹${String.format("%.2f", totalPayment)}"

        resultCard.visibility = View.VISIBLE

        // Show the "View Report" button
        btnViewReport.visibility = View.VISIBLE

        emiDetailsList.clear()

        // Calculate the breakdown of EMI
        var outStandingBalance = principal
        // Each month's interest is charged on the remaining balance, and the rest of the
        // installment reduces that balance. In the example, month 1 gives interest 1000.00,
        // principal 7884.88 and balance 92115.12. After month n the balance is near zero, apart
        // from floating-point rounding.
        for (i in 1..time) {
            val interestComponent = outStandingBalance * monthlyRate
            val principalComponent = emi - interestComponent
            outStandingBalance -= principalComponent

            // Save EMI details
            val emiDetails =
                i.toString() + "," + String.format("%.2f", outStandingBalance) + "," +
                        String.format("%.2f", principalComponent) + "," +
                        String.format("%.2f", emi) + "," +
                        String.format("%.2f", interestComponent)
            emiDetailsList.add(emiDetails)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * The toolbar's up arrow takes the same path as the system back action.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
