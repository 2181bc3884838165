package de.sylarel.tracker

import android.content.Intent
import android.os.Looper
import java.time.Duration
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Test rule: starts the server replacement (stubs/server.js) on a free port with an admin
 * "admin"/"geheim", points the app's server URL setting at it and stops it after the test.
 */
class StubServer : ExternalResource() {
    lateinit var url: String
    private var process: Process? = null

    val prefs get() = AppPreferences(RuntimeEnvironment.getApplication())

    override fun before() = start()

    override fun after() {
        // a sharing run that a test left running ends here, so the next test starts idle
        if (TrackingService.isRunning) {
            Robolectric.buildService(TrackingService::class.java, Intent().setAction(TrackingService.ACTION_STOP)).create().startCommand(0, 1)
        }
        stop()
    }

    fun start(port: Int = 0) {
        val p = ProcessBuilder("node", "stubs/server.js", "--port", "$port", "--admin", "admin:geheim")
            .redirectErrorStream(true).start()
        process = p
        url = p.inputStream.bufferedReader().readLine().substringAfter("listening on ").trim()
        prefs.serverUrl = url
    }

    fun stop() {
        process?.destroy()
        process?.waitFor()
    }

    /** Calls the server directly, as another client would. */
    fun call(method: String, path: String, body: JSONObject? = null, token: String? = null): JSONObject {
        val conn = URL(url + path).openConnection() as HttpURLConnection
        conn.requestMethod = method
        token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val stream = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
        return JSONObject(stream.bufferedReader().readText()).put("status", conn.responseCode)
    }

    fun json(vararg fields: Pair<String, Any?>) = JSONObject().apply { fields.forEach { put(it.first, it.second) } }

    /** Registers an account and returns its answer (token, user). */
    fun register(name: String, password: String = "pw") =
        call("POST", "/api/auth/register", json("username" to name, "password" to password, "avatar" to "🦊", "color" to "#F72585"))

    fun adminToken(): String = call("POST", "/api/auth/login", json("username" to "admin", "password" to "geheim")).getString("token")

    fun user(id: String): JSONObject? {
        val users = call("GET", "/api/users").getJSONArray("users")
        return (0 until users.length()).map { users.getJSONObject(it) }.find { it.getString("id") == id }
    }

    /** Stores a logged-in account in the app's settings, as SettingsActivity's login does. */
    fun loginApp(answer: JSONObject) {
        val user = answer.getJSONObject("user")
        prefs.authToken = answer.getString("token")
        prefs.userId = user.getString("id")
        prefs.username = user.getString("username")
        prefs.userRole = user.getString("role")
    }
}

/** Runs the main looper until the condition holds, while the app's background threads work. */
fun waitUntil(what: String = "condition", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}
