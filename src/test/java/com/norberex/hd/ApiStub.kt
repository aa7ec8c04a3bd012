package com.norberex.hd

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The API server stand-in (stubs/server) as its own process on 127.0.0.1, started once per JVM;
 * the app's base URL and upload host settings point at it before the application starts.
 */
object ApiStub {
    val port: Int = start()

    private fun start(): Int {
        // A recorded port means this JVM has a server running already; it is reused instead of
        // starting a second one.
        System.getProperty("hd.stub.port")?.let { return it.toInt() }
        // the served fastjson jar, as the test JVM's class path holds it (jar:file:/...!/com/...)
        val fastjson = ClassLoader.getSystemResource("com/alibaba/fastjson/JSON.class").path
                .removePrefix("file:").substringBefore("!")
        val log = File("target/apiserver-${ProcessHandle.current().pid()}.log")
        // Port 0 lets the system pick a free port; the server prints the one it bound in its log.
        val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
                "-cp", "target/server-classes" + File.pathSeparator + fastjson,
                "apiserver.ApiServer", "--port", "0", "--seed", "stubs/server/seed.json")
                .redirectErrorStream(true).redirectOutput(log).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val deadline = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < deadline) {
            val line = log.takeIf { it.exists() }?.readLines()?.firstOrNull { it.startsWith("apiserver listening on") }
            if (line != null) {
                // The port is the last word of the listening line.
                val port = line.substringAfterLast(' ').trim().toInt()
                System.setProperty("hd.stub.port", port.toString())
                // Set before the application starts, since the app reads its API and upload hosts
                // from these.
                System.setProperty("hd.api.url", "http://127.0.0.1:$port/hd-api")
                System.setProperty("hd.upload.url", "127.0.0.1:$port")
                return port
            }
            // A server that exits stops the wait at once, with its log in the message.
            check(process.isAlive) { "API server stand-in ended: " + log.readText() }
            Thread.sleep(50)
        }
        error("API server stand-in did not start")
    }

    /** Calls a test-facing /__stub/ endpoint and returns its JSON envelope ({code, message, data}). */
    fun stub(path: String, vararg params: Pair<String, Any>): JSONObject {
        // Values are URL-encoded, names are not; with no params the URL ends in "?".
        val query = params.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second.toString(), "UTF-8") }
        val connection = URL("http://127.0.0.1:$port/__stub/$path?$query").openConnection() as HttpURLConnection
        return JSON.parseObject(connection.inputStream.bufferedReader().readText())
    }

    /** A look at the stand-in's state (/__stub/state): a row (JSONObject) or a list (JSONArray). */
    fun state(what: String, vararg params: Pair<String, Any>): Any = stub("state", "what" to what, *params)["data"]!!

    fun reset() = stub("reset")

    fun outbox(phone: String): JSONObject = stub("outbox", "phone" to phone).getJSONObject("data")
}
