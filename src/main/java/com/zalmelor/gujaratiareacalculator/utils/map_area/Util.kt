/*
 * Writes a stack of map points to a text file as one "latitude,longitude" line each, and reads
 * such a file back into a MapActivity. Loading parses every line into a list first, skipping lines
 * that fail. Only then does it clear the activity, add the points in file order and move the
 * camera to the first one. A file with no usable lines therefore still clears the map.
 */
package com.zalmelor.gujaratiareacalculator.utils.map_area

import com.google.android.gms.maps.model.LatLng
import com.zalmelor.gujaratiareacalculator.activities.map_area.MapActivity
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.LinkedList
import java.util.Stack

object Util {
    @Throws(IOException::class)
    fun saveToFile(file: File, trace: Stack<LatLng>) {
        if (!file.exists()) {
            file.createNewFile()
        }
        // FileWriter opens without append, so earlier contents are replaced; use closes the writer
        // even if a write throws.
        BufferedWriter(FileWriter(file)).use { writer ->
            for (p in trace) {
                writer.append(p.latitude.toString()).append(",").append(p.longitude.toString())
                    .append("\n")
            }
        }
    }

    @Throws(IOException::class)
    fun loadFromFile(file: File, mapActivity: MapActivity) {
        val points = LinkedList<LatLng>()
        file.readLines().forEach {
            // A line with semicolons, or one that does not split into two parts at commas, falls
            // back to semicolons.
            var value = it.split(",".toRegex()).toTypedArray()
            // For example "1,5;2,5" becomes "1.5;2.5" and yields 1.5 and 2.5; any parts past the
            // second are ignored.
            if (value.size != 2 || it.contains(";")) {
                // fall back to semicolon separated values, whose decimal separator is a comma
                value = it.replace(',', '.').split(";".toRegex()).toTypedArray()
            }
            // A line with one part or non-numeric text throws here and is skipped, so the
            // remaining lines still load.
            try {
                points.add(
                    LatLng(
                        value[0].toDouble(),
                        value[1].toDouble()
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        mapActivity.clear()
        for (p in points) mapActivity.addPoint(p)
        if (points.isNotEmpty()) mapActivity.moveCamera(points[0])
    }
}
