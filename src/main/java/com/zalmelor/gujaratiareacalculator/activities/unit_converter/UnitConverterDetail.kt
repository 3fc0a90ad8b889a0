/*
 * Shows one conversion as a ConversionView driven by ConversionPresenter: the activity passes the
 * user's unit choices and typed value to the presenter, and the presenter calls back the show and
 * restore methods here. The unit lists are built from the Conversion in showUnitsList, which also
 * stores it so the radio listeners can name the chosen unit. Currency alone gets a refresh item in
 * the toolbar, and it asks the presenter to update the rates.
 */
package com.zalmelor.gujaratiareacalculator.activities.unit_converter

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.Conversions
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.model.Conversion
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.model.ConversionState
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.presenter.ConversionPresenter
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.presenter.ConversionView
import java.math.BigDecimal
import java.math.MathContext

/**
 * One conversion, chosen by the "conversion_type" extra (0, area, when there is none): the value
 * to convert and its result on top, the from and to units below. The flipper's first child shows
 * progress or a loading error, its second the conversion.
 */
class UnitConverterDetail : AppCompatActivity(), ConversionView {

    private lateinit var presenter: ConversionPresenter
    private lateinit var viewFlipper: ViewFlipper
    private lateinit var progressCircle: ProgressBar
    private lateinit var progressText: TextView
    private lateinit var valueFrom: EditText
    private lateinit var valueTo: TextView
    private lateinit var textUnitFrom: TextView
    private lateinit var textUnitTo: TextView
    private lateinit var radioGroupFrom: RadioGroup
    private lateinit var radioGroupTo: RadioGroup
    /**
     * Null until showUnitsList; the radio listeners read it with !!.
     */
    private var conversion: Conversion? = null
    /**
     * Read again in onCreateOptionsMenu to decide whether to show the refresh item.
     */
    private var conversionId = 0

    override val context: Context
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unit_converter_detail)
        conversionId = intent.getIntExtra("conversion_type", 0)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            // The conversion's title is a string resource id, resolved here.
            title = getString(Conversions.getInstance().getById(conversionId).title)
        }

        viewFlipper = findViewById(R.id.viewflipper_conversion)
        progressCircle = findViewById(R.id.progress_circle_conversion)
        progressText = findViewById(R.id.progress_text_conversion)
        valueFrom = findViewById(R.id.header_value_from)
        valueTo = findViewById(R.id.header_value_to)
        textUnitFrom = findViewById(R.id.header_text_unit_from)
        textUnitTo = findViewById(R.id.header_text_unit_to)
        radioGroupFrom = findViewById(R.id.radio_group_from)
        radioGroupTo = findViewById(R.id.radio_group_to)

        // The listeners below are wired before start so that nothing the presenter does right away
        // is missed.
        presenter = ConversionPresenter(this, conversionId)

        radioGroupFrom.setOnCheckedChangeListener { group, checkedId ->
            val index = group.indexOfChild(group.findViewById(checkedId))
            if (index >= 0) {
                textUnitFrom.text = getString(conversion!!.units[index].name)
                presenter.setUnitFrom(index)
            }
        }
        radioGroupTo.setOnCheckedChangeListener { group, checkedId ->
            val index = group.indexOfChild(group.findViewById(checkedId))
            if (index >= 0) {
                textUnitTo.text = getString(conversion!!.units[index].name)
                presenter.setUnitTo(index)
            }
        }
        valueFrom.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // The raw text is passed on unparsed; the presenter handles empty or invalid
                // input.
                presenter.setValue(s.toString())
            }
        })

        presenter.start()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Only the currency conversion has something to update.
        if (conversionId == Conversions.CURRENCY) {
            menuInflater.inflate(R.menu.menu_conversion_fragment, menu)
        }
        // Returns true even when nothing is inflated, which leaves an empty menu.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow closes the screen.
            android.R.id.home -> finish()
            R.id.btnRefresh -> updateCurrencyConversion()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun showUnitsList(conversion: Conversion) {
        // Stored before the buttons are made so the listeners can read it as soon as a button is
        // checked.
        this.conversion = conversion
        fillUnits(radioGroupFrom, conversion)
        fillUnits(radioGroupTo, conversion)
        // Child 1 is the conversion view; child 0 holds progress and errors.
        viewFlipper.displayedChild = 1
    }

    private fun fillUnits(group: RadioGroup, conversion: Conversion) {
        // Clearing the check before removing views makes the listener see -1 and do nothing,
        // instead of reading a button that is being removed.
        group.clearCheck()
        group.removeAllViews()
        val inflater = LayoutInflater.from(this)
        for (unit in conversion.units) {
            val button = inflater.inflate(R.layout.unit_radio_button, group, false) as RadioButton
            // Each button needs its own id for RadioGroup to track the checked one, and it must
            // not clash with the other group's buttons.
            button.id = View.generateViewId()
            button.setText(unit.name)
            group.addView(button)
        }
    }

    override fun showResult(result: Double) {
        // BigDecimal cannot take NaN or infinity, so those show as "-".
        valueTo.text = if (result.isNaN() || result.isInfinite()) {
            "-"
        } else {
            // Six significant digits, no exponent: 4046.8564224 -> 4046.86, 212.0 -> 212.
            BigDecimal(result).round(MathContext(6)).stripTrailingZeros().toPlainString()
        }
    }

    /**
     * The message is a string resource id; the circle is hidden so only the message shows on child
     * 0.
     */
    override fun showLoadingError(message: Int) {
        progressCircle.visibility = View.GONE
        progressText.visibility = View.VISIBLE
        progressText.setText(message)
        viewFlipper.displayedChild = 0
    }

    override fun showProgressCircle() {
        progressCircle.visibility = View.VISIBLE
        progressText.visibility = View.GONE
        viewFlipper.displayedChild = 0
    }

    /**
     * Short for notices; showToastError uses a long toast so errors stay on screen longer.
     */
    override fun showToast(message: Int) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun showToastError(message: Int) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * The refresh item comes here, and the presenter does the update.
     */
    override fun updateCurrencyConversion() {
        presenter.updateCurrency()
    }

    /**
     * Checking the buttons fires the radio listeners, so the unit labels and the presenter's units
     * are set again as a side effect.
     */
    override fun restoreConversionState(state: ConversionState) {
        (radioGroupFrom.getChildAt(state.unitFrom) as RadioButton).isChecked = true
        (radioGroupTo.getChildAt(state.unitTo) as RadioButton).isChecked = true
        // Text is replaced only when it differs, so the watcher does not send the same value back
        // and the cursor is not reset.
        if (valueFrom.text.toString() != state.value) {
            valueFrom.setText(state.value)
            // Puts the cursor at the end of the restored value so typing continues after it.
            valueFrom.setSelection(valueFrom.text.length)
        }
    }
}
