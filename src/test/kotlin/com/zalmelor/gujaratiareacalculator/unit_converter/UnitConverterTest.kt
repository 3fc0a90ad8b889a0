/*
 * Tests the unit converter: the list of conversion kinds, the detail screen that converts as the
 * value or the units change, and the Conversions singleton's arithmetic and rate parsing. The
 * currency case fetches rates from a MockWebServer whose URL is put in the app's preferences.
 * Because Conversions.getInstance() is shared, the tests that depend on currency rates clear or
 * fill currencyRates before they start. The detail-screen helpers find a unit by its shown label
 * and pick the matching radio button.
 */
package com.zalmelor.gujaratiareacalculator.unit_converter

import android.content.Intent
import android.os.Looper
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.unit_converter.UnitConverterActivity
import com.zalmelor.gujaratiareacalculator.activities.unit_converter.UnitConverterDetail
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.Conversions
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.Conversions.Companion.AREA
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.Conversions.Companion.COOKING
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.Conversions.Companion.CURRENCY
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.Conversions.Companion.ENERGY
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.Conversions.Companion.FUEL
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.Conversions.Companion.LENGTH
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.Conversions.Companion.MASS
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.Conversions.Companion.POWER
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.Conversions.Companion.PRESSURE
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.Conversions.Companion.SPEED
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.Conversions.Companion.STORAGE
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.Conversions.Companion.TEMPERATURE
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.Conversions.Companion.TIME
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.Conversions.Companion.TORQUE
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.Conversions.Companion.VOLUME
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UnitConverterTest {

    private val app = RuntimeEnvironment.getApplication()
    private val conversions = Conversions.getInstance()

    /**
     * The "conversion_type" extra chooses which conversion the detail screen shows, using the same
     * ids as Conversions.getById.
     */
    private fun open(type: Int) = Robolectric.buildActivity(
        UnitConverterDetail::class.java,
        Intent(app, UnitConverterDetail::class.java).putExtra("conversion_type", type)
    ).setup().get()

    /**
     * Lists the radio buttons' labels in their order within the group. That order is what pick
     * relies on to find a child by index.
     */
    private fun UnitConverterDetail.unitNames(group: Int) = findViewById<RadioGroup>(group).let { g ->
        (0 until g.childCount).map { (g.getChildAt(it) as RadioButton).text.toString() }
    }

    private fun UnitConverterDetail.pick(group: Int, unit: Int) =
        findViewById<RadioGroup>(group).getChildAt(unitNames(group).indexOf(app.getString(unit))).performClick()

    /**
     * Setting the text alone is enough to start a new conversion.
     */
    private fun UnitConverterDetail.type(value: String) = findViewById<EditText>(R.id.header_value_from).setText(value)

    private fun UnitConverterDetail.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listShowsFifteenConversionsEachOpeningWithItsUnits() {
        // With no rates loaded, the currency screen shows its loading error instead of unit
        // buttons.
        conversions.currencyRates.clear()
        val list = Robolectric.buildActivity(UnitConverterActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        // The list is measured 20000 px tall, so all 15 rows are laid out at once and each has a
        // view holder without scrolling.
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        assertEquals(15, rv.adapter!!.itemCount)
        for (i in 0 until 15) {
            rv.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
            val intent = shadowOf(list).nextStartedActivity
            val detail = Robolectric.buildActivity(UnitConverterDetail::class.java, intent).setup().get()
            // List positions 0 to 14 are used directly as conversion ids, so the row order must
            // match the Conversions ids.
            val conversion = conversions.getById(i)
            assertEquals(app.getString(conversion.title), detail.supportActionBar!!.title)
            if (i == CURRENCY) {
                // No rates loaded yet.
                assertEquals(app.getString(R.string.error_loading_currency), detail.text(R.id.progress_text_conversion))
            } else {
                assertEquals(conversion.units.map { app.getString(it.name) }, detail.unitNames(R.id.radio_group_from))
                assertEquals(conversion.units.map { app.getString(it.name) }, detail.unitNames(R.id.radio_group_to))
            }
        }
    }

    @Test
    fun convertsOnEveryChangeOfValueOrUnit() {
        val cases = listOf(
            listOf(AREA, R.string.acre, R.string.sq_metre, "1", "4046.86"),
            listOf(TEMPERATURE, R.string.celsius, R.string.fahrenheit, "100", "212"),
            listOf(FUEL, R.string.l_100k, R.string.km_l, "5", "20"),
            listOf(STORAGE, R.string.gigabyte, R.string.megabyte, "1", "1024"),
        )
        // The case rows mix types, so each field is cast back before use.
        for ((type, from, to, value, expected) in cases) {
            val detail = open(type as Int)
            detail.type(value as String)
            detail.pick(R.id.radio_group_from, from as Int)
            detail.pick(R.id.radio_group_to, to as Int)
            assertEquals(expected, detail.text(R.id.header_value_to))
        }
        val area = open(AREA)
        // After picking hectare, the screen's starting value and target unit give 10000. Typing
        // 2.5 then yields 25000, which shows that a new value alone triggers a new conversion.
        area.pick(R.id.radio_group_from, R.string.hectare)
        assertEquals("10000", area.text(R.id.header_value_to))
        area.type("2.5")
        assertEquals("25000", area.text(R.id.header_value_to))
    }

    @Test
    fun currencyRatesComeFromTheServerAndStayWhenItIsDown() {
        conversions.currencyRates.clear()
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody(ECB_XML))
        server.start()
        // commit writes the URL at once, so the screen reads the mock server's address when it
        // refreshes.
        app.getSharedPreferences(Conversions.PREFS, 0).edit()
            .putString(Conversions.PREF_RATES_URL, server.url("/eurofxref-daily.xml").toString()).commit()
        val detail = open(CURRENCY)

        shadowOf(detail).clickMenuItem(R.id.btnRefresh)
        // The refresh runs off the main thread, so the test waits for the success toast before
        // reading the converted values.
        awaitToast(R.string.toast_currency_updated)
        detail.type("1")
        detail.pick(R.id.radio_group_from, R.string.eur)
        for ((unit, rate) in listOf(R.string.usd to "1.1", R.string.jpy to "160.5", R.string.inr to "90")) {
            detail.pick(R.id.radio_group_to, unit)
            assertEquals(rate, detail.text(R.id.header_value_to))
        }
        detail.pick(R.id.radio_group_from, R.string.usd)
        // USD to INR goes through the euro: 90 / 1.1 = 81.81818…, shown as "81.8182".
        assertEquals("81.8182", detail.text(R.id.header_value_to))

        // With the server down, the refresh fails, but the earlier rates and the shown result stay
        // the same.
        server.shutdown()
        shadowOf(detail).clickMenuItem(R.id.btnRefresh)
        awaitToast(R.string.toast_error_updating_currency)
        assertEquals("81.8182", detail.text(R.id.header_value_to))
    }

    @Test
    fun everyKindConvertsByItsRule() {
        conversions.currencyRates.clear()
        // Rates are set directly against EUR at 1.0. The currency case converts 10 USD to GBP as
        // 10 / 1.25 × 0.8 = 6.4.
        conversions.currencyRates.putAll(mapOf("EUR" to 1.0, "USD" to 1.25, "GBP" to 0.8))
        val s = R.string::class.java
        val cases = listOf(
            "$AREA hectare acre 1 2.4710538", "$COOKING cup tablespoon 1 16", "$CURRENCY usd gbp 10 6.4",
            "$STORAGE terabyte gigabit 1 8192", "$ENERGY kilocalorie kilojoule 1 4.184",
            "$FUEL l_100k km_l 4 25", "$FUEL km_l l_100k 25 4", "$FUEL mpg_us l_100k 23.521458 10",
            "$FUEL l_100k mpg_uk 10 28.248094", "$LENGTH mile kilometre 1 1.609344",
            "$MASS stone pound 1 14", "$POWER hp_uk watt 1 745.69987", "$PRESSURE atmosphere mmhg 1 760",
            "$SPEED knot km_h 1 1.852", "$TEMPERATURE celsius fahrenheit 100 212",
            "$TEMPERATURE fahrenheit celsius -40 -40", "$TEMPERATURE kelvin celsius 0 -273.15",
            "$TEMPERATURE delisle celsius 0 100", "$TEMPERATURE celsius delisle 0 150",
            "$TEMPERATURE reaumur celsius 80 100", "$TEMPERATURE celsius reaumur 100 80",
            "$TEMPERATURE romer celsius 60 100", "$TEMPERATURE celsius romer 100 60",
            "$TEMPERATURE rankine kelvin 1.8 1", "$TEMPERATURE gas_mark fahrenheit 4 350",
            "$TEMPERATURE fahrenheit gas_mark 350 4", "$TEMPERATURE gas_mark fahrenheit 0.5 250",
            "$TEMPERATURE fahrenheit gas_mark 250 0.5", "$TIME week hour 1 168",
            "$TORQUE ft_lbF in_lbF 1 12", "$VOLUME cubic_foot litre 1 28.316847",
        )
        for (case in cases) {
            val (type, from, to, value, expected) = case.split(" ")
            val conversion = conversions.getById(type.toInt())
            // Each unit name is resolved through reflection on R.string to its string id, and then
            // to that unit's index in the conversion.
            val index = { name: String -> conversion.units.indexOfFirst { it.name == s.getField(name).getInt(null) } }
            val result = conversion.convert(value.toDouble(), index(from), index(to))
            // The tolerance is 1e-6 relative to the expected value, but never less than 1e-6
            // absolute, so expected values near zero still get a usable margin.
            assertEquals(case, expected.toDouble(), result, 1e-6 * maxOf(1.0, Math.abs(expected.toDouble())))
        }
    }

    @Test
    fun parsesEcbRatesAndRejectsOtherText() {
        // EUR comes back at 1.0 even though the XML lists only the other currencies.
        assertEquals(mapOf("EUR" to 1.0, "USD" to 1.1, "JPY" to 160.5, "INR" to 90.0), Conversions.parseRates(ECB_XML))
        assertThrows(Exception::class.java) { Conversions.parseRates("<html><body>Service unavailable</body></html>") }
    }

    private fun awaitToast(message: Int) {
        val text = app.getString(message)
        // Polls for up to 500 × 10 ms, idling the main looper each time so a posted toast is shown
        // before the check.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getTextOfLatestToast() == text) return
            Thread.sleep(10)
        }
        fail("no toast: $text")
    }

    private companion object {
        /**
         * A sample feed: nested Cube elements, each giving a currency code and its rate against
         * the euro.
         */
        const val ECB_XML = """<?xml version="1.0" encoding="UTF-8"?>
<gesmes:Envelope xmlns:gesmes="http://www.gesmes.org/xml/2002-08-01" xmlns="http://www.ecb.int/vocabulary/2002-08-01/eurofxref">
<gesmes:subject>Reference rates</gesmes:subject>
<Cube><Cube time="2026-12-11"><Cube currency="USD" rate="1.1"/><Cube currency="JPY" rate="160.5"/><Cube currency="INR" rate="90"/></Cube></Cube>
</gesmes:Envelope>"""
    }
}
