/*
 * A local HTTP server on a free port records each request body and answers two lines, with status
 * 200 only for /ip. getOutSiteNetIp is checked for how it joins lines and for its fallback.
 * sendLog is checked for the body it posts, reached by pointing the JVM's HTTP proxy at this
 * server.
 */
package com.qualevel.game.utils

import android.app.Activity
import com.alibaba.fastjson.JSON
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IPUtilTest {

    /**
     * Capacity one: offer drops any later body while one is still waiting to be read.
     */
    private val bodies = ArrayBlockingQueue<String>(1)
    private lateinit var server: HttpServer
    private lateinit var base: String

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, read back just below.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            bodies.offer(exchange.requestBody.readBytes().decodeToString())
            val reply = "1.2.3.4\n5.6.7.8\n".toByteArray()
            // Other paths get 404 with the same body, so the fallback shows that a non-200 reply
            // yields zeros even when a body arrives.
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/ip") 200 else 404, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stopServer() {
        // Cleared after each test so the proxy setting does not leak into the next one.
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
        server.stop(0)
    }

    @Test
    fun getOutSiteNetIpJoinsTheLinesAndFallsBackToZeros() {
        assertEquals("1.2.3.45.6.7.8", IPUtil.getOutSiteNetIp("$base/ip"))
        assertEquals("0.0.0.0", IPUtil.getOutSiteNetIp("$base/missing"))
        assertEquals("0.0.0.0", IPUtil.getOutSiteNetIp(null))
    }

    @Test
    fun sendLogPostsPackagePageAndEventOnly() {
        // sendLog's target host is not set by the test, so an HTTP request that honours these JVM
        // proxy properties lands on this server whatever host it names.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.address.port.toString())
        val activity = Robolectric.buildActivity(Activity::class.java).get()

        IPUtil.sendLog(activity, """{"page":"login","event":"click","user":"u1"}""")

        val body = JSON.parseObject(bodies.poll(10, TimeUnit.SECONDS))
        // The "user" field is dropped and packageId comes from the Activity's package.
        assertEquals(mapOf("packageId" to "com.qualevel.game", "page" to "login", "event" to "click"), body.innerMap)
    }
}
