package com.calvolia.samrajya.armystatus

import android.net.Uri
import com.calvolia.samrajya.armystatus.utilsfile.AppSettings
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Socket

/**
 * Starts stubs/api_server.py (the API stand-in) on the port of AppSettings' base URL, once per
 * JVM, and stops it when the JVM ends.
 */
object ApiStandIn {
    private var process: Process? = null

    fun start() {
        val port = Uri.parse(AppSettings.getBaseUrl()).port
        if (process != null || runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return
        val started = ProcessBuilder("python3", "stubs/api_server.py", port.toString()).redirectErrorStream(true).start()
        val output = BufferedReader(InputStreamReader(started.inputStream))
        println(output.readLine())
        Thread { output.lines().forEach { println(it) } }.apply { isDaemon = true }.start()
        Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
        process = started
    }
}
