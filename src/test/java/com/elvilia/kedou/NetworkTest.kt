/*
 * Runs OkHttpUtils calls against a throwaway local HTTP server and against the test backend, and
 * turns each callback into a return value the tests can assert on. call blocks in waitUntil until
 * one callback stores a result, then checks that the callback ran on the main looper. msgId, login
 * and token build on call, in that order, because login needs the msg_id and the code that
 * backend.lastCode reports for the same mobile.
 */
package com.elvilia.kedou

import android.os.Looper
import com.elvilia.kedou.constant.ApiConfig
import com.elvilia.kedou.utils.OkHttpUtils
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetSocketAddress

/** One OkHttpUtils call: its JSONObject, or "error: <message>"; asserts the answer came on the main thread. */
fun AppTest.call(send: (OkHttpUtils.HttpCallBack) -> Unit): Any {
    // Stays null until a callback fires. onError stores a non-null string even for a null message,
    // so waitUntil always sees an answer.
    var out: Any? = null
    var onMain = false
    send(object : OkHttpUtils.HttpCallBack {
        override fun onSuccess(data: JSONObject) { out = data; onMain = Looper.myLooper() == Looper.getMainLooper() }
        override fun onError(meg: String?) { out = "error: $meg"; onMain = Looper.myLooper() == Looper.getMainLooper() }
    })
    waitUntil("an answer") { out != null }
    assertTrue("answer off the main thread", onMain)
    return out!!
}

/**
 * Asks the backend to issue a code for mobile and returns the msg_id that login must quote; the
 * cast throws if the call ended in onError.
 */
fun AppTest.msgId(mobile: String) =
    (call { OkHttpUtils.getInstance().getJson(ApiConfig.requestValidation, mapOf("mobile" to mobile), it) } as JSONObject).getString("msg_id")

fun AppTest.login(vararg kv: Pair<String, String?>) =
    call { OkHttpUtils.getInstance().postJson(ApiConfig.requestLoginValidation, JSONObject(mapOf(*kv)).toString(), it) } as JSONObject

/** A real token from the backend's SMS-code login. */
fun AppTest.token(mobile: String): String =
    login("mobile" to mobile, "msg_id" to msgId(mobile), "code" to backend.lastCode(mobile)).getString("token")

class NetworkTest : AppTest() {

    @Test
    fun failuresNon2xxAndNonJsonGoToOnError() {
        // Port 0 lets the OS pick a free port, read back through server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val (code, body) = if (ex.requestURI.path == "/bad") 500 to "{\"msg\":\"boom\"}" else 200 to "<html>"
            // body.length equals the byte count only because both bodies are ASCII.
            ex.sendResponseHeaders(code, body.length.toLong())
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}/"
        val http = OkHttpUtils.getInstance()
        try {
            // The expected text shows that a non-2xx answer reaches onError as the status code and
            // the body, joined by a space.
            assertEquals("error: 500 {\"msg\":\"boom\"}", call { http.postJson(base + "bad", "{}", it) })
            assertTrue(call { http.getJson(base + "page", mapOf("a" to "1"), it) }.toString().startsWith("error: "))
        } finally {
            server.stop(0)
        }
        // Runs after the server has stopped, so the connection is refused and the call must still
        // end in onError.
        assertTrue(call { http.postJson(base + "gone", "{}", it) }.toString().startsWith("error: "))
    }

    @Test
    fun backendIssuesATokenOnlyForTheRightCodeOnce() {
        val mobile = "13800000003"
        val id = msgId(mobile)
        val code = backend.lastCode(mobile)
        // Adds one and wraps within six digits, e.g. 012345 becomes 012346 and 999999 becomes
        // 000000, so the wrong code always differs from the real one but keeps its format.
        val wrong = "%06d".format((code.toInt() + 1) % 1_000_000)
        assertEquals(0, login("mobile" to mobile, "msg_id" to id, "code" to wrong).getInt("status"))
        // The right code with a msg_id that was never issued must also fail.
        assertEquals(0, login("mobile" to mobile, "msg_id" to "other", "code" to code).getInt("status"))
        assertEquals(0, login("token" to "一键登录不可用").getInt("status"))
        val ok = login("mobile" to mobile, "msg_id" to id, "code" to code)
        assertEquals(1, ok.getInt("status"))
        assertTrue(ok.getString("token").isNotEmpty())
        // Repeating the successful login shows that a code works only once.
        assertEquals(0, login("mobile" to mobile, "msg_id" to id, "code" to code).getInt("status"))
    }
}
