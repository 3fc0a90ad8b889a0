/*
 * Shows the conversions as a two-column grid of images; each image's position in the images array
 * becomes the item's index. The adapter may also hold an ad row, view type 1, and the span lookup
 * gives that row the full width.
 */
package com.zalmelor.gujaratiareacalculator.activities.unit_converter

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.adapter.UnitConverterAdapter
import com.zalmelor.gujaratiareacalculator.adapter.UnitConverterAdapter.UnitConverterItem

/**
 * The unit converter's list: one image per conversion, in "conversion_type" order (a1 is
 * conversion 0). A tap opens UnitConverterDetail through the adapter.
 */
class UnitConverterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unit_converter)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = "એકમ કન્વર્ટર"
        }

        // Order matters: the position of an image is the conversion it opens.
        val images = intArrayOf(
            R.drawable.a1, R.drawable.a2, R.drawable.a3, R.drawable.a4, R.drawable.a5,
            R.drawable.a6, R.drawable.a7, R.drawable.a8, R.drawable.a9, R.drawable.a10,
            R.drawable.a11, R.drawable.a12, R.drawable.a13, R.drawable.a14, R.drawable.a15,
        )
        val items = ArrayList<Any>()
        images.forEachIndexed { index, image -> items.add(UnitConverterItem(image, index)) }
        // Created before the layout manager because the span lookup below reads its view types.
        val adapter = UnitConverterAdapter(this, items)

        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(this, 2).apply {
            // The ad row, once loaded, spans both columns.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Every other view type fills one of the two columns.
                override fun getSpanSize(position: Int) = if (adapter.getItemViewType(position) == 1) 2 else 1
            }
        }
        recyclerView.adapter = adapter
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
