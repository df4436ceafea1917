package com.qualevel.game.utils

import android.app.Activity
import android.util.Base64
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class IPUtil {


    companion object {

        var tag = "IPUtil"

        /**
         * Decoded into the target URL inside sendLog on every call.
         */
        private const val logUrl = "aHR0cDovL2RyYWdvbi5zam1vYmlsZWdhbWUuY29tOjgwODgvdmlzaXQ="

        // 获取外网ip
        fun getOutSiteNetIp(address: String?): String {
            return try {
                if (address != null) {
                    val localURL = URL(address)
                    val conn: HttpURLConnection =
                        localURL.openConnection() as HttpURLConnection
                    conn.useCaches = false
                    conn.requestMethod = "GET"

                    conn.setRequestProperty(
                        "user-agent",
                        "Mozilla/5.0 (Windows NT 6.3; WOW64) "
                                + "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.7 Safari/537.36"
                    )
                    if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                        val inStream: InputStream = conn.inputStream
                        val reader = BufferedReader(InputStreamReader(inStream))
                        var tempLine: String?
                        val resultBuffer = StringBuilder()

                        while (reader.readLine().also { tempLine = it } != null) {
                            resultBuffer.append(tempLine)
                        }
                        inStream.close()
                        return resultBuffer.toString()
                    }
                }
                "0.0.0.0"
            } catch (e: Exception) {
                e.printStackTrace()
                "0.0.0.0"
            }
        }

        fun sendLog(activity: Activity, jsonStr: String) {
            // Invalid JSON throws out of this method to the caller, while a missing page or event
            // key just sends null.
            val jsonObject = JSON.parseObject(jsonStr)
            val page = jsonObject.getString("page")
            val event = jsonObject.getString("event")
            val url = String(Base64.decode(logUrl.toByteArray(), Base64.DEFAULT), StandardCharsets.UTF_8)
            val json = JSONObject()
            json["packageId"] = activity.application.packageName
            json["page"] = page
            json["event"] = event
            val mediaType = MediaType.parse("application/json; charset=utf-8")
            val request = Request.Builder()
                .url(url)
                .post(RequestBody.create(mediaType, json.toString()))
                .build()
            val okhttpClient = OkHttpClient()
            // enqueue returns at once and the callbacks run on OkHttp's worker threads. onResponse
            // fires for any HTTP status, so every reply is logged as success.
            okhttpClient.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    LoggerUtil.logVerbose(tag, "日志记录失败")
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call, response: Response) {
                    LoggerUtil.logVerbose(tag, "日志记录成功")
                }
            })
        }
    }
}
