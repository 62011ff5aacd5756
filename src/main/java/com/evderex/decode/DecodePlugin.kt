/*
 * Decompresses an LZFSE file into another file for a Cordova caller. execute matches the action
 * name without regard to case and passes the JSON arguments to decodeLzfseFile. That method checks
 * for two paths and queues a DecodeRunnable on the plugin's thread pool. The runnable streams the
 * decoded bytes to disk and reports through the same CallbackContext after execute has already
 * returned.
 */
package com.evderex.decode

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaPlugin
import org.json.JSONArray
import org.radarbase.io.lzfse.LZFSEInputStream

class DecodePlugin : CordovaPlugin() {
    lateinit var context: CallbackContext

    override fun execute(action: String, data: JSONArray, callbackContext: CallbackContext): Boolean {
        context = callbackContext
        try {
            when (action.lowercase(Locale.getDefault())) {
                "decodelzfsefile" -> {
                    decodeLzfseFile(data, callbackContext)
                    // Returning true only means the action was accepted; the result reaches the
                    // caller later from the worker thread.
                    return true
                }
            }
        } catch (e: Exception) {
            callbackContext.error(e.message)
        }
        // Any other action name falls through to false, which Cordova reports to the caller as an
        // invalid action.
        return false
    }

    private fun decodeLzfseFile(data: JSONArray, callbackContext: CallbackContext) {
        // Index 0 is the compressed input path and index 1 the output path; any further entries
        // are ignored.
        if (data.length() < 2) {
            callbackContext.error("Missing input and output paths!")
            return
        }
        val inputPath = data.getString(0)
        val outputPath = data.getString(1)
        if (inputPath != null && outputPath != null) {
            cordova.threadPool.execute(object : DecodeRunnable(callbackContext) {
                override fun run() {
                    var isSuccess = false
                    var fileInputStream: FileInputStream? = null
                    var lzfseInputStream: LZFSEInputStream? = null
                    var fileOutputStream: FileOutputStream? = null
                    try {
                        fileInputStream = FileInputStream(File(inputPath))
                        lzfseInputStream = LZFSEInputStream(fileInputStream)
                        val fileOutputData = File(outputPath)
                        fileOutputData.delete()
                        fileOutputStream = FileOutputStream(fileOutputData)
                        // copyTo reads decompressed bytes from the LZFSE stream and writes them
                        // out until that stream reports its end.
                        lzfseInputStream.copyTo(fileOutputStream)
                        isSuccess = true
                    } catch (e: Exception) {
                        // a failed decode is reported as success(0)
                    } finally {
                        // Closing runs whether the copy succeeded or threw, and the output is
                        // flushed before it is closed.
                        lzfseInputStream?.close()
                        fileInputStream?.close()
                        fileOutputStream?.flush()
                        fileOutputStream?.close()
                    }

                    // A thrown exception never reaches the error callback here, so the caller must
                    // check for 1 or 0.
                    callbackContext.success(if(isSuccess) 1 else 0)
                }
            })
        } else {
            callbackContext.error("Missing input or output paths!")
        }
    }
}
