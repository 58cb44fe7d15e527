package com.calvolia.samrajya.armystatus

import android.net.Uri
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Starts stubs/api_server.py (the API stand-in) on the port of AppSettings' base URL, once per
 * JVM, and stops it when the JVM ends. Used by the start and by the tests.
 */
object ApiStandIn {
    private var process: Process? = null
    /** What the stand-in printed, such as the reports it received. */
    val output = CopyOnWriteArrayList<String>()

    fun start() {
        val port = Uri.parse(AppSettings.getBaseUrl()).port
        // Skipped if this JVM already started it, or if something already accepts connections on
        // the port.
        if (process != null || runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return
        val started = ProcessBuilder("python3", "stubs/api_server.py", port.toString()).redirectErrorStream(true).start()
        val reader = BufferedReader(InputStreamReader(started.inputStream))
        println(reader.readLine())
        // A daemon thread, so reading the output never keeps the JVM alive. Lines are kept for
        // tests and echoed.
        Thread { reader.lines().forEach { output.add(it); println(it) } }.apply { isDaemon = true }.start()
        Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
        process = started
    }
}
