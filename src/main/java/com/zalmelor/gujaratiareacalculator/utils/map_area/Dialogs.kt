/*
 * Builds the save and load dialog for a traced polygon. Saving writes to external app storage when
 * it is mounted, else to the private traces directory; it asks for a name in a second dialog and
 * writes the trace as CSV through Util.saveToFile. Loading gathers files from the private traces
 * directory and, when mounted, external app storage. It then loads a single file at once or offers
 * a DeleteAdapter list where rows can be picked or deleted. Loading casts the context to
 * MapActivity, so any other Activity fails there with a ClassCastException.
 */
package com.zalmelor.gujaratiareacalculator.utils.map_area

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Environment
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.maps.model.LatLng
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.activities.map_area.MapActivity

import java.io.File
import java.io.IOException
import java.util.Stack

/**
 * Handle creation of dialogs
 */
object Dialogs {
    /**
     * Create the Save'n'Share dialog allowing the polygon to be stored on the device.
     * @param context Context to use for the dialog.
     * @param trace Stack of points in the trace.
     * @return The dialog with all its listeners set.
     */
    fun getSaveNShare(context: Activity, trace: Stack<LatLng>): Dialog {
        // A plain Dialog without a title bar; its save and load buttons are wired below and it is
        // returned unshown.
        val d = Dialog(context)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.setContentView(R.layout.dialog_save)
        d.findViewById<View>(R.id.save).setOnClickListener {
            //Find a directory to store files to.
            val dir: File?
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() &&
                    context.getExternalFilesDir(null) != null) {
                dir = context.getExternalFilesDir(null)
            } else {
                dir = context.getDir("traces", Context.MODE_PRIVATE)
            }
            // The first dialog closes before the directory check, so it is gone even when the
            // error toast follows.
            d.dismiss()
            if (dir == null) {
                //This shouldn't happen...
                Toast.makeText(context, context.getString(R.string.error,
                        "બાહ્ય ફાઇલો accessક્સેસ કરી શકાતી નથી"), Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            //Allow for entering of a filename.
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.save)
            @SuppressLint("InflateParams") val content = context.layoutInflater
                    .inflate(R.layout.dialog_enter_filename, null)
            content.findViewById<TextView>(R.id.location)
                    .text = context.getString(R.string.file_path, dir.absolutePath + "/")
            builder.setView(content)
            builder.setPositiveButton(R.string.save) { dialog, _ ->
                try {
                    //If no name, generate one based on time.
                    var filename =
                        content.findViewById<EditText>(R.id.filename).text.toString()
                    // An empty name becomes AreaCalculator plus the current milliseconds, for
                    // example AreaCalculator1700000000000, which DeleteAdapter later shows as a
                    // date.
                    if (filename.isEmpty()) {
                        filename = "AreaCalculator" + System.currentTimeMillis()
                    }
                    // .csv is always appended, so typing trace.csv gives trace.csv.csv.
                    Util.saveToFile(File(dir, "$filename.csv"), trace)
                    dialog.dismiss()
                    Toast.makeText(context, R.string.file_saved, Toast.LENGTH_SHORT)
                            .show()
                } catch (e: Exception) {
                    // Shows the exception class name and message on two lines.
                    Toast.makeText(context, context.getString(R.string.error,
                            """
                        ${e.javaClass.simpleName}
                        ${e.message}
                        """.trimIndent()),
                            Toast.LENGTH_LONG)
                            .show()
                }
            }
            builder.show()
        }
        d.findViewById<View>(R.id.load).setOnClickListener {
            // The private traces directory is listed first; if listFiles returns null, loading
            // stops here before external files are checked.
            var files: Array<File>? = context.getDir("traces", Context.MODE_PRIVATE)
                    .listFiles()
            if (files == null) {
                //Usually indicates this is no folder.
                Toast.makeText(context, context.getString(R.string.dir_read_error,
                        context.getDir("traces", Context.MODE_PRIVATE).absolutePath),
                        Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                val externalDir = context.getExternalFilesDir(null)
                if (externalDir?.listFiles() != null) {
                    // External files are appended after the private ones, so private files come
                    // first in the list.
                    files = (files.toList() + externalDir.listFiles()!!.toList())
                        .toTypedArray()
                }
            }
            // The message names only the private traces directory, even when external storage was
            // also searched.
            if (files.isEmpty()) {
                //Empty or not found, don't want a useless dialog.
                Toast.makeText(context, context.getString(R.string.no_files_found,
                        context.getDir("traces", Context.MODE_PRIVATE).absolutePath),
                        Toast.LENGTH_SHORT).show()
            } else if (files.size == 1) {
                //If only one skip the list
                try {
                    // With one file there is nothing to choose, so it loads at once; the dialog
                    // closes only on success and stays open on IOException.
                    Util.loadFromFile(files[0], context as MapActivity)
                    d.dismiss()
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(context, context.getString(R.string.error,
                            """
                                ${e.javaClass.simpleName}
                                ${e.message}
                                """.trimIndent()),
                            Toast.LENGTH_LONG)
                            .show()
                }
            } else {
                //Allow user to select a file.
                d.dismiss()
                val builder = AlertDialog.Builder(context)
                builder.setTitle(R.string.select_file)
                // The adapter gets its own mutable copy, so a deletion changes that copy and the
                // disk but not files.
                val adapter = DeleteAdapter(files.toMutableList())
                builder.setAdapter(adapter) { dialog, which ->
                    try {
                        // which is the row index in the adapter's current list, so it matches the
                        // shown rows after deletions.
                        Util.loadFromFile(adapter.getFile(which), context as MapActivity)
                        dialog.dismiss()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        Toast.makeText(context, context.getString(R.string.error,
                                """
         ${e.javaClass.simpleName}
         ${e.message}
         """.trimIndent()),
                                Toast.LENGTH_LONG)
                                .show()
                    }
                }
                builder.create().show()
            }
        }
        return d
    }
}
