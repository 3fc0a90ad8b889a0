/*
 * Screen for a two-operand calculator: a KeyboardView is wired to BasicOnKeyboardActionListener,
 * and key events on the equation TextView go to one listener that builds the expression and, on
 * equals, hands it to the MathView. Input is held as two operand strings plus an operator symbol,
 * and state selects which operand is being edited. Each key event edits the current operand,
 * writes it back, may change state, and then redraws the equation text. Equals only acts once the
 * second operand has text, and afterwards every field resets for a new expression.
 */
package com.zalmelor.gujaratiareacalculator.activities.calculator

import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.lazygeniouz.acv.AdContainerView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.BasicOnKeyboardActionListener
import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.operations.DiffOperation
import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.operations.DivOperation
import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.operations.MultiplyOperation
import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.operations.SumOperation
import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.view.MathView
import com.zalmelor.gujaratiareacalculator.utils.purchase_handler.PurchaseHandler

class CalculatorActivity : AppCompatActivity(R.layout.activity_calculator) {

    /**
     * Operands are kept as typed text with a comma as decimal separator, and reach MathView only
     * on equals.
     */
    private var firstOperand: String = ""
    private var secondOperand: String = ""
    /**
     * Holds "+", "-", "*" or "/", or is empty while no operator has been chosen.
     */
    private var operatorSymbol: String = ""
    /**
     * 0 means the first operand is being edited, 2 means an operator is chosen and the second
     * operand is empty, and 1 means the second operand has at least one character.
     */
    private var state = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws behind the system bars; the insets listener below pads the root so it
        // stays clear of them.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Get insets controller
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        // Set status bar color
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        // Make status bar icons dark (for light backgrounds)
        insetsController.isAppearanceLightStatusBars = true

        val rootLayout = findViewById<View>(R.id.rootLayoutCalculator)
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only top and bottom are padded, and returning the insets unconsumed lets child views
            // see them too.
            view.setPadding(0, systemBars.top, 0, systemBars.bottom)
            insets
        }
        val mathView= findViewById<MathView>(R.id.mathView)
        val imageViewClear=findViewById<FloatingActionButton>(R.id.clear)
        val keyboard = Keyboard(this, R.layout.keyboard)
        val keyboardView = findViewById<KeyboardView>(R.id.keyboard_view)
        val adContainerView: AdContainerView = findViewById(R.id.adContainerView)
        val removeAdPreference=PurchaseHandler(this)
        // The banner loads only when no ad-removal purchase is recorded.
        if (!removeAdPreference.isAdRemoved){
            adContainerView.loadAdView(getString(R.string.banner))
        }

        keyboardView.keyboard = keyboard
        keyboardView.setOnKeyboardActionListener(BasicOnKeyboardActionListener(this))

        val textView = findViewById<TextView>(R.id.tvEquation)
        imageViewClear.setOnClickListener {
            mathView.clearOperations()
            textView.text="0"
        }


        // Key events go only to the focused view, so the TextView takes focus for the listener
        // below to receive them.
        textView.requestFocus()
        textView.setOnKeyListener { _, keyCode, _ ->
            var currentOperand: String =if (state==0){
                firstOperand
            }else{
                secondOperand
            }

            // Digit key codes are consecutive, so subtracting KEYCODE_0 gives 0 to 9. Appending an
            // Int adds its decimal text; for example, KEYCODE_7 on "12" gives "127".
            if (KeyEvent.KEYCODE_0 <= keyCode && keyCode < KeyEvent.KEYCODE_0 + 10) {

                currentOperand += keyCode - KeyEvent.KEYCODE_0
                // Typing into the second operand moves state 2 to 1, which is what lets equals
                // work later.
                if (state!=0){
                    state=1
                }

            }

            if (keyCode == KeyEvent.KEYCODE_COMMA) {
                // Each operand gets at most one separator, so a second comma after "3," is
                // ignored.
                if (!currentOperand.contains(".") && !currentOperand.contains(",")) {
                    currentOperand += ","
                    if (state!=0){
                        state=1
                    }
                }
            }

            if (keyCode == KeyEvent.KEYCODE_DEL) {
                when (state) {
                    0 -> {
                        // Deleting from the first operand never leaves it empty: "5" becomes ""
                        // and then "0", and an empty operand goes "0", then "", then "0".
                        if (currentOperand.isEmpty()) {
                            currentOperand = "0"
                        }
                        currentOperand = currentOperand.substring(0, currentOperand.length - 1)
                        if (currentOperand.isEmpty()) {
                            currentOperand = "0"
                        }
                    }

                    2 -> {
                        operatorSymbol = ""
                        // this.firstOperand still holds the first operand, so copying it keeps the
                        // write-back below from erasing it.
                        currentOperand = this.firstOperand
                        secondOperand = ""
                        state = 0
                    }

                    1 -> {
                        // Deleting the last character of the second operand returns to state 2.
                        // For example, "12" becomes "1", then "" with state 2, so the next delete
                        // removes the operator.
                        if (currentOperand.isNotEmpty()) {
                            currentOperand = currentOperand.substring(0, currentOperand.length - 1)
                            if (currentOperand.isEmpty()){
                                state=2
                                currentOperand=""

                            }
                        } else {
                            state=2
                        }
                    }
                }

            }

            // Removes one leading zero before a digit, so when delete has left "0", typing 7 gives
            // "07" and then "7"; "0," is kept.
            if (currentOperand.length > 1 && currentOperand[0] == '0' && currentOperand[1].isDigit()) {
                currentOperand = currentOperand.substring(1)
            }

            // The write-back happens after edits but before the operator keys, which read
            // this.firstOperand directly.
            if (state==0)
                this.firstOperand=currentOperand
            else
                this.secondOperand=currentOperand

            if (keyCode == KeyEvent.KEYCODE_SLASH) {
                // Operator keys only act in state 0, so once an operator is chosen, more operator
                // keys are ignored until delete returns to state 0.
                if (state == 0) {
                    state = 2
                    // An empty or separator-only first operand becomes "0" before the operator is
                    // attached.
                    if (this.firstOperand == "" || this.firstOperand == "," || this.firstOperand == ",0" || this.firstOperand == "0,"
                    ) this.firstOperand="0"

                    operatorSymbol="/"
                }

            }

            if (keyCode == KeyEvent.KEYCODE_NUMPAD_MULTIPLY) {
                if (state == 0) {

                    state = 2
                    if (this.firstOperand == "" || this.firstOperand == "," || this.firstOperand == ",0" || this.firstOperand == "0,"
                    ) this.firstOperand="0"

                    operatorSymbol="*"
                }
            }

            if (keyCode == KeyEvent.KEYCODE_MINUS) {
                if (state == 0) {
                    state = 2
                    if (this.firstOperand == "" || this.firstOperand == "," || this.firstOperand == ",0" || this.firstOperand == "0,"
                    ) this.firstOperand="0"

                    operatorSymbol="-"
                }

            }

            if (keyCode == KeyEvent.KEYCODE_NUMPAD_ADD) {
                if (state == 0) {
                    state = 2
                    if (this.firstOperand == "" || this.firstOperand == "," || this.firstOperand == ",0" || this.firstOperand == "0,"
                    ) this.firstOperand="0"

                    operatorSymbol="+"
                }

            }

            if (keyCode== KeyEvent.KEYCODE_EQUALS){
                // Equals does nothing unless the second operand has text; in states 0 and 2 it
                // falls through to the normal redraw.
                if (state==1){
                    when(operatorSymbol){
                        "+"->{

                            // A lone comma counts as zero before the operands are passed to
                            // MathView.
                            if (this.firstOperand==",")this.firstOperand="0"
                            if (this.secondOperand==",")this.secondOperand="0"
                            val sumOperation= SumOperation()
                            mathView.addOperation(sumOperation,this.firstOperand,this.secondOperand)
                            // resultOperation is read only after the operation has been passed to
                            // mathView.addOperation, so this formatting must follow that call.
                            textView.text=String.format(
                                    "%s%s%s = %s",
                                    this.firstOperand,
                                    this.operatorSymbol,
                                    this.secondOperand,
                                    sumOperation.resultOperation
                                )
                            // The expression is cleared back to state 0, so the next key starts a
                            // new first operand.
                            this.firstOperand=""
                            this.secondOperand=""
                            operatorSymbol=""
                            state=0

                        }
                        "-"->{

                            if (this.firstOperand==",")this.firstOperand="0"
                            if (this.secondOperand==",")this.secondOperand="0"
                            val differenceOperation= DiffOperation()
                            mathView.addOperation(differenceOperation,this.firstOperand,this.secondOperand)
                            textView.text=String.format(
                                    "%s%s%s = %s",
                                    this.firstOperand,
                                    this.operatorSymbol,
                                    this.secondOperand,
                                    differenceOperation.resultOperation
                                )
                            this.firstOperand=""
                            this.secondOperand=""
                            operatorSymbol=""
                            state=0
                        }
                        "/"->{

                            if (this.firstOperand==",")this.firstOperand="0"
                            if (this.secondOperand==",")this.secondOperand="0"
                            val divOperation= DivOperation()
                            mathView.addOperation(divOperation,this.firstOperand,this.secondOperand)
                            textView.text=String.format(
                                    "%s%s%s = %s",
                                    this.firstOperand,
                                    this.operatorSymbol,
                                    this.secondOperand,
                                    divOperation.resultOperation
                                )
                            this.firstOperand=""
                            this.secondOperand=""
                            operatorSymbol=""
                            state=0
                        }
                        "*"->{

                            if (this.firstOperand==",")this.firstOperand="0"
                            if (this.secondOperand==",")this.secondOperand="0"
                            val multiplyOperation= MultiplyOperation()
                            mathView.addOperation(multiplyOperation,this.firstOperand,this.secondOperand)
                            textView.text=String.format(
                                    "%s%s%s = %s",
                                    this.firstOperand,
                                    this.operatorSymbol,
                                    this.secondOperand,
                                    multiplyOperation.resultOperation
                                )
                            this.firstOperand=""
                            this.secondOperand=""
                            operatorSymbol=""
                            state=0
                        }
                    }
                    // Keep the shown result instead of redrawing the cleared input
                    return@setOnKeyListener false
                }
            }

            // With all three parts empty the display shows "0", and returning false leaves the key
            // event unconsumed.
            textView.text =if((this.firstOperand+operatorSymbol+secondOperand!=""))this.firstOperand+operatorSymbol+secondOperand else "0"
            false
        }

    }

    /**
     * Calls finish after the default back handling; the action bar's up arrow reaches this same
     * path through onSupportNavigateUp, which returns true to mark the event handled.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }



}
