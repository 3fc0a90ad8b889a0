/*
 * Defines the unit converter's fifteen categories in one shared instance and keeps live currency
 * rates inside it. Each unit gives either a factor or a pair of functions. A factor is the number
 * of the category's base units it holds. A pair maps into and out of the base, and is used where
 * offsets or reciprocals rule out a factor. The currency units read currencyRates through rate()
 * each time they run, so they change as soon as updateCurrencyConversions swaps in a fresh set.
 * That update takes its source address from shared preferences, downloads it with OkHttp, parses
 * it with parseRates and applies the result on the main thread.
 */
package com.zalmelor.gujaratiareacalculator.utils.unit_converter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Xml
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.model.Conversion
import com.zalmelor.gujaratiareacalculator.utils.unit_converter.model.Conversion.UnitItem
import java.io.IOException
import java.io.StringReader
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.xmlpull.v1.XmlPullParser

/**
 * The 15 conversions of the unit converter. A conversion's index is its "conversion_type" and its
 * place in the list screen. Currency rates (units of each currency per euro) are loaded by
 * updateCurrencyConversions; until then the currency units have no rate.
 */
class Conversions private constructor() {

    /** ISO code -> units of that currency per euro. Only changed on the main thread. */
    val currencyRates = HashMap<String, Double>()

    /**
     * Built on first use, so no HTTP client exists until a currency update is started.
     */
    private val client by lazy { OkHttpClient() }

    /**
     * Each entry's position must equal its constant, AREA = 0 through VOLUME = 14, since getById
     * indexes this list. Factors are in the category's base unit: an acre is 4046.8564224 square
     * metres, so 1 acre is 4046.8564224 / 10000 ≈ 0.4047 hectare. Function pairs map into the base
     * first and back second; for fuel, 5 l/100 km gives 100 / 5 = 20 km/l, and the same formula
     * maps back. Currency units are built from CURRENCY_CODES in the same order.
     */
    private val conversions: List<Conversion> = listOf(
        Conversion(
            AREA, R.string.area, listOf(
                UnitItem(R.string.acre, 4046.8564224),
                UnitItem(R.string.hectare, 10000.0),
                UnitItem(R.string.sq_centimetre, 1e-4),
                UnitItem(R.string.sq_foot, 0.09290304),
                UnitItem(R.string.sq_inch, 6.4516e-4),
                UnitItem(R.string.sq_kilometre, 1e6),
                UnitItem(R.string.sq_metre, 1.0),
                UnitItem(R.string.sq_mile, 2589988.110336),
                UnitItem(R.string.sq_yard, 0.83612736),
            )
        ),
        // Base: millilitre (US measures unless marked UK).
        Conversion(
            COOKING, R.string.cooking, listOf(
                UnitItem(R.string.teaspoon, 4.92892159375),
                UnitItem(R.string.tablespoon, 14.78676478125),
                UnitItem(R.string.cup, 236.5882365),
                UnitItem(R.string.fluid_ounce, 29.5735295625),
                UnitItem(R.string.fluid_ounce_uk, 28.4130625),
                UnitItem(R.string.pint, 473.176473),
                UnitItem(R.string.pint_uk, 568.26125),
                UnitItem(R.string.quart, 946.352946),
                UnitItem(R.string.quart_uk, 1136.5225),
                UnitItem(R.string.gallon, 3785.411784),
                UnitItem(R.string.gallon_uk, 4546.09),
                UnitItem(R.string.millilitre, 1.0),
                UnitItem(R.string.litre, 1000.0),
            )
        ),
        // Base: euro. The codes are the euro reference-rate set.
        Conversion(CURRENCY, R.string.currency, CURRENCY_CODES.map { (name, code) ->
            UnitItem(name, { it / rate(code) }, { it * rate(code) })
        }),
        // Base: bit; prefixes are binary (1 kilobyte = 1024 bytes).
        Conversion(
            STORAGE, R.string.storage, listOf(
                UnitItem(R.string.bit, 1.0),
                UnitItem(R.string.Byte, 8.0),
                UnitItem(R.string.kilobit, 1024.0),
                UnitItem(R.string.kilobyte, 8.0 * 1024),
                UnitItem(R.string.megabit, 1024.0 * 1024),
                UnitItem(R.string.megabyte, 8.0 * 1024 * 1024),
                UnitItem(R.string.gigabit, 1024.0 * 1024 * 1024),
                UnitItem(R.string.gigabyte, 8.0 * 1024 * 1024 * 1024),
                UnitItem(R.string.terabit, 1024.0 * 1024 * 1024 * 1024),
                UnitItem(R.string.terabyte, 8.0 * 1024 * 1024 * 1024 * 1024),
            )
        ),
        Conversion(
            ENERGY, R.string.energy, listOf(
                UnitItem(R.string.joule, 1.0),
                UnitItem(R.string.kilojoule, 1000.0),
                UnitItem(R.string.calorie, 4.184),
                UnitItem(R.string.kilocalorie, 4184.0),
                UnitItem(R.string.kilowatt_hour, 3.6e6),
                UnitItem(R.string.btu, 1055.05585262),
                UnitItem(R.string.ft_lbF, 1.3558179483314004),
            )
        ),
        // Base: km/l. l/100 km is its reciprocal, so it is not a factor.
        Conversion(
            FUEL, R.string.fuel_consumption, listOf(
                UnitItem(R.string.l_100k, { 100 / it }, { 100 / it }),
                UnitItem(R.string.km_l, 1.0),
                UnitItem(R.string.miles_l, 1.609344),
                UnitItem(R.string.mpg_us, 1.609344 / 3.785411784),
                UnitItem(R.string.mpg_uk, 1.609344 / 4.54609),
            )
        ),
        Conversion(
            LENGTH, R.string.length, listOf(
                UnitItem(R.string.nanometre, 1e-9),
                UnitItem(R.string.micrometre, 1e-6),
                UnitItem(R.string.millimetre, 1e-3),
                UnitItem(R.string.centimetre, 1e-2),
                UnitItem(R.string.metre, 1.0),
                UnitItem(R.string.kilometre, 1000.0),
                UnitItem(R.string.inch, 0.0254),
                UnitItem(R.string.feet, 0.3048),
                UnitItem(R.string.yard, 0.9144),
                UnitItem(R.string.mile, 1609.344),
                UnitItem(R.string.furlong, 201.168),
                UnitItem(R.string.nautical_mile, 1852.0),
                UnitItem(R.string.light_year, 9.4607304725808e15),
            )
        ),
        Conversion(
            MASS, R.string.mass, listOf(
                UnitItem(R.string.milligram, 1e-6),
                UnitItem(R.string.gram, 1e-3),
                UnitItem(R.string.kilogram, 1.0),
                UnitItem(R.string.metric_ton, 1000.0),
                UnitItem(R.string.grain, 6.479891e-5),
                UnitItem(R.string.ounce, 0.028349523125),
                UnitItem(R.string.pound, 0.45359237),
                UnitItem(R.string.stone, 6.35029318),
                UnitItem(R.string.short_ton, 907.18474),
                UnitItem(R.string.long_ton, 1016.0469088),
            )
        ),
        Conversion(
            POWER, R.string.power, listOf(
                UnitItem(R.string.watt, 1.0),
                UnitItem(R.string.kilowatt, 1000.0),
                UnitItem(R.string.megawatt, 1e6),
                UnitItem(R.string.hp, 735.49875),
                UnitItem(R.string.hp_uk, 745.69987158227),
                UnitItem(R.string.btu_s, 1055.05585262),
                UnitItem(R.string.calorie_s, 4.184),
                UnitItem(R.string.ft_lbf_s, 1.3558179483314004),
                UnitItem(R.string.kva, 1000.0),
            )
        ),
        Conversion(
            PRESSURE, R.string.pressure, listOf(
                UnitItem(R.string.pascal, 1.0),
                UnitItem(R.string.kilopascal, 1000.0),
                UnitItem(R.string.megapascal, 1e6),
                UnitItem(R.string.bar, 1e5),
                UnitItem(R.string.atmosphere, 101325.0),
                UnitItem(R.string.technical_atmosphere, 98066.5),
                UnitItem(R.string.mmhg, 133.322387415),
                UnitItem(R.string.torr, 101325.0 / 760),
                UnitItem(R.string.psi, 6894.757293168),
                UnitItem(R.string.psf, 47.88025898033584),
            )
        ),
        Conversion(
            SPEED, R.string.speed, listOf(
                UnitItem(R.string.m_s, 1.0),
                UnitItem(R.string.km_h, 1 / 3.6),
                UnitItem(R.string.mph, 0.44704),
                UnitItem(R.string.knot, 1852.0 / 3600),
                UnitItem(R.string.fps, 0.3048),
            )
        ),
        // Base: kelvin. The scales have offsets; gas mark follows the oven dial (see gasMark).
        Conversion(
            TEMPERATURE, R.string.temperature, listOf(
                UnitItem(R.string.celsius, { it + 273.15 }, { it - 273.15 }),
                UnitItem(R.string.fahrenheit, { (it + 459.67) * 5 / 9 }, { it * 9 / 5 - 459.67 }),
                UnitItem(R.string.kelvin, 1.0),
                UnitItem(R.string.rankine, 5.0 / 9),
                UnitItem(R.string.delisle, { 373.15 - it * 2 / 3 }, { (373.15 - it) * 3 / 2 }),
                UnitItem(R.string.reaumur, { it * 5 / 4 + 273.15 }, { (it - 273.15) * 4 / 5 }),
                UnitItem(R.string.romer, { (it - 7.5) * 40 / 21 + 273.15 }, { (it - 273.15) * 21 / 40 + 7.5 }),
                UnitItem(R.string.gas_mark, { (gasMarkToFahrenheit(it) + 459.67) * 5 / 9 },
                    { fahrenheitToGasMark(it * 9 / 5 - 459.67) }),
            )
        ),
        Conversion(
            TIME, R.string.time, listOf(
                UnitItem(R.string.nanosecond, 1e-9),
                UnitItem(R.string.millisecond, 1e-3),
                UnitItem(R.string.second, 1.0),
                UnitItem(R.string.minute, 60.0),
                UnitItem(R.string.hour, 3600.0),
                UnitItem(R.string.day, 86400.0),
                UnitItem(R.string.week, 604800.0),
                UnitItem(R.string.month, 31556952.0 / 12),
                UnitItem(R.string.year, 31556952.0),
            )
        ),
        Conversion(
            TORQUE, R.string.torque, listOf(
                UnitItem(R.string.n_m, 1.0),
                UnitItem(R.string.ft_lbF, 1.3558179483314004),
                UnitItem(R.string.in_lbF, 0.1129848290276167),
            )
        ),
        // Base: litre.
        Conversion(
            VOLUME, R.string.volume, listOf(
                UnitItem(R.string.millilitre, 1e-3),
                UnitItem(R.string.litre, 1.0),
                UnitItem(R.string.cubic_cm, 1e-3),
                UnitItem(R.string.cubic_m, 1000.0),
                UnitItem(R.string.cubic_inch, 0.016387064),
                UnitItem(R.string.cubic_foot, 28.316846592),
                UnitItem(R.string.cubic_yard, 764.554857984),
                UnitItem(R.string.gallon, 3.785411784),
                UnitItem(R.string.gallon_uk, 4.54609),
                UnitItem(R.string.quart, 0.946352946),
                UnitItem(R.string.quart_uk, 1.1365225),
                UnitItem(R.string.pint, 0.473176473),
                UnitItem(R.string.pint_uk, 0.56826125),
                UnitItem(R.string.fluid_ounce, 0.0295735295625),
                UnitItem(R.string.fluid_ounce_uk, 0.0284130625),
                UnitItem(R.string.barrel, 158.987294928),
                UnitItem(R.string.barrel_uk, 163.65924),
            )
        ),
    )

    /**
     * Valid ids are 0 to 14; any other raises IndexOutOfBoundsException.
     */
    fun getById(id: Int): Conversion = conversions[id]

    /**
     * False until the first successful update, since the map starts empty and a failed update
     * leaves it unchanged.
     */
    fun hasCurrencyRates() = currencyRates.isNotEmpty()

    /** NaN while the currency has no rate, so nothing is shown as a real amount. */
    private fun rate(code: String): Double = currencyRates[code] ?: Double.NaN

    /**
     * Fetches the rates off the main thread from the address in the "rates_url" setting and
     * reports on the main thread: true once the new rates are in place, false on any failure (the
     * last rates stay).
     */
    fun updateCurrencyConversions(context: Context, onResult: ((Boolean) -> Unit)? = null) {
        // getString returns the default when the key is absent; the elvis only covers its nullable
        // return type.
        val url = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(PREF_RATES_URL, DEFAULT_RATES_URL) ?: DEFAULT_RATES_URL
        // OkHttp calls back on a background thread; posting through this main-looper handler is
        // what keeps currencyRates to its main-thread-only rule.
        val handler = Handler(Looper.getMainLooper())
        // Every path, including the bad-address one, ends in exactly one report, so onResult is
        // called once per update.
        val report = { rates: Map<String, Double>? ->
            handler.post {
                if (rates != null) {
                    // The set is replaced whole: a currency missing from the new file loses its
                    // old rate and then reads as NaN.
                    currencyRates.clear()
                    currencyRates.putAll(rates)
                }
                // Called with false on failure as well, so callers hear of every outcome.
                onResult?.invoke(rates != null)
            }
        }
        val request = try {
            // OkHttp rejects a malformed or non-HTTP address here with IllegalArgumentException,
            // before any network use.
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Bad rates address: $url")
            report(null)
            return
        }
        // enqueue returns at once; the result arrives later through the callback.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "Currency update failed: ${e.message}")
                report(null)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every path, including a thrown parse error.
                val rates = response.use {
                    try {
                        // A non-2xx status gives null. A missing body, unreadable XML, a bad
                        // number or a file with no rates throws and is turned into null below.
                        if (it.isSuccessful) parseRates(it.body!!.string()) else null
                    } catch (e: Exception) {
                        Log.e(TAG, "Currency rates unreadable: ${e.message}")
                        null
                    }
                }
                report(rates)
            }
        })
    }

    companion object {
        private const val TAG = "Conversions"
        /**
         * These values must stay 0 to 14 in the list's order.
         */
        const val AREA = 0
        const val COOKING = 1
        const val CURRENCY = 2
        const val STORAGE = 3
        const val ENERGY = 4
        const val FUEL = 5
        const val LENGTH = 6
        const val MASS = 7
        const val POWER = 8
        const val PRESSURE = 9
        const val SPEED = 10
        const val TEMPERATURE = 11
        const val TIME = 12
        const val TORQUE = 13
        const val VOLUME = 14

        /**
         * Preference file and key that updateCurrencyConversions reads for the rates address.
         */
        const val PREFS = "unit_converter"
        const val PREF_RATES_URL = "rates_url"
        /**
         * This file is fetched when no address is stored; parseRates expects its Cube format.
         */
        const val DEFAULT_RATES_URL = "https://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml"

        /** Currency unit label -> ISO code, euro first. */
        private val CURRENCY_CODES = listOf(
            R.string.eur to "EUR", R.string.usd to "USD", R.string.jpy to "JPY", R.string.bgn to "BGN",
            R.string.czk to "CZK", R.string.dkk to "DKK", R.string.gbp to "GBP", R.string.huf to "HUF",
            R.string.pln to "PLN", R.string.ron to "RON", R.string.sek to "SEK", R.string.chf to "CHF",
            R.string.isk to "ISK", R.string.nok to "NOK", R.string.lira to "TRY", R.string.aud to "AUD",
            R.string.brl to "BRL", R.string.cdn to "CAD", R.string.cny to "CNY", R.string.hkd to "HKD",
            R.string.idr to "IDR", R.string.ils to "ILS", R.string.inr to "INR", R.string.krw to "KRW",
            R.string.mxn to "MXN", R.string.myr to "MYR", R.string.nzd to "NZD", R.string.php to "PHP",
            R.string.sgd to "SGD", R.string.thb to "THB", R.string.zar to "ZAR",
        )

        /**
         * Created once along with the companion; because the constructor is private, every caller
         * of getInstance shares this object and its rates.
         */
        private val instance = Conversions()
        fun getInstance() = instance

        /**
         * Reads the ECB daily file: <Cube currency="USD" rate="1.08"/> elements, each a rate
         * against the euro. The result includes EUR = 1. Throws when the text holds no rate.
         */
        fun parseRates(xml: String): Map<String, Double> {
            val rates = HashMap<String, Double>()
            val parser = Xml.newPullParser()
            parser.setInput(StringReader(xml))
            // Walks every parser event; Cube elements lacking either attribute, such as enclosing
            // ones, are skipped by the null check below.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "Cube") {
                    val currency = parser.getAttributeValue(null, "currency")
                    val rate = parser.getAttributeValue(null, "rate")
                    if (currency != null && rate != null) rates[currency] = rate.toDouble()
                }
            }
            // An empty result counts as a failure rather than an empty rate set, so an unrelated
            // page does not wipe the current rates.
            if (rates.isEmpty()) throw IOException("No currency rates found")
            // Added after the loop so the euro, the base, always has rate 1 and converts one to
            // one.
            rates["EUR"] = 1.0
            return rates
        }

        /** Gas mark 1 is 275 °F, each mark above adds 25 °F; each halving below 1 takes 25 °F off. */
        private fun gasMarkToFahrenheit(mark: Double) =
            if (mark >= 1) 250 + 25 * mark else 275 + 25 * Math.log(mark) / Math.log(2.0)

        /**
         * Inverse of gasMarkToFahrenheit; both branches meet at 275 °F, which is mark 1. For
         * example, 350 °F gives (350 − 250) / 25 = 4, and 250 °F gives 2^((250 − 275) / 25) = 0.5.
         * Through kelvin, mark 4 is (350 + 459.67) × 5 / 9 ≈ 449.82 K.
         */
        private fun fahrenheitToGasMark(f: Double) =
            if (f >= 275) (f - 250) / 25 else Math.pow(2.0, (f - 275) / 25)
    }
}
