// Stand-in for the app's backend and the image services it calls (not reachable here): one small
// HTTP server on 127.0.0.1 and a free port, with its own state. The tests and the start command
// start it through StandInServer.shared, which also points the app's hosts at it (system property
// "app.hosts", read by ApiClient and the OCR stand-in). Cities, config values and OCR keys come
// from stubs/test/server-data.json.
package standin

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO

class StandInServer {
    private val gson = Gson()
    private val data = JsonParser.parseString(File("stubs/test/server-data.json").readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The SMS code last sent to each phone. */
    val smsCodes: MutableMap<String, String> = Collections.synchronizedMap(HashMap())
    /** Every feedback received, as sent. */
    val feedbacks: MutableList<JsonObject> = Collections.synchronizedList(ArrayList())
    /** The config values by key, from the data file; a test may change them. */
    val configs: MutableMap<String, JsonElement> = data["configs"].asJsonObject.entrySet().associate { it.key to it.value }.toMutableMap()
    val url get() = "http://127.0.0.1:${server.address.port}/"
    /** Every composition request received (its form fields, the image left out). */
    val compositions: MutableList<Map<String, String>> = Collections.synchronizedList(ArrayList())
    /** Every picture translation received: its text fields (from, to, v, paste). */
    val translations: MutableList<Map<String, String>> = Collections.synchronizedList(ArrayList())
    /** While true, the image services answer with an error; a test may set it. */
    @Volatile var failImages = false

    init {
        route("/api/sms") { sms(form(it)) }
        route("/api/login") { login(form(it)) }
        route("/api/feedback") { feedback(JsonParser.parseString(it.requestBody.reader().readText()).asJsonObject) }
        route("/api/config") { config(JsonParser.parseString(it.requestBody.reader().readText()).asJsonObject) }
        route("/api/weather") { weather(form(it)) }
        route("/api/keys") { reply(200, "ok", data["keys"]) }
        route("/api/compose") { compose(form(it)) }
        route("/oauth/2.0/token") { token(query(it)) }
        route("/rest/2.0/ocr/v1/general_basic") { recognize(query(it), form(it)) }
        route("/file/2.0/mt/pictrans/v1") { translate(query(it), multipart(it)) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun sms(form: Map<String, String>): JsonObject {
        val phone = form["phone"] ?: ""
        if (!phone.matches(Regex("1\\d{10}"))) return reply(400, "手机号码格式错误")
        smsCodes[phone] = (100000 + (Math.random() * 900000).toInt()).toString()
        return reply(200, "验证码已发送")
    }

    private fun login(form: Map<String, String>): JsonObject {
        val code = smsCodes[form["phone"]]
        if (code == null || code != form["code"]) return reply(401, "验证码错误")
        smsCodes.remove(form["phone"])
        return reply(200, "登录成功", JsonObject().apply { addProperty("token", UUID.randomUUID().toString()) })
    }

    private fun feedback(request: JsonObject): JsonObject {
        if (request["content"]?.asString.isNullOrBlank()) return reply(400, "反馈内容不能为空")
        feedbacks.add(request)
        return reply(200, "感谢您的反馈", gson.toJsonTree("感谢您的反馈"))
    }

    private fun config(request: JsonObject): JsonObject {
        val value = configs[request["configKey"]?.asString ?: ""]
        return reply(200, "ok", JsonObject().apply {
            addProperty("status", if (value == null) 0 else 1)
            addProperty("configValue", value?.toString())
        })
    }

    private fun weather(form: Map<String, String>): JsonObject {
        val city = data["cities"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["city"].asString == form["city"] }
            ?: return reply(404, "未查询到该城市空气质量数据")
        return reply(200, "ok", JsonObject().apply {
            addProperty("weatherProvider", "moji")
            add("mojiData", city["mojiData"])
        })
    }

    /** The composed picture: the upload's colours inverted, or in grey for a template. */
    private fun compose(form: Map<String, String>): JsonObject {
        compositions.add(form - "image")
        if (failImages) return reply(500, "合成失败")
        val image = ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(form["image"] ?: "")))
            ?: return reply(400, "图片无法识别")
        for (x in 0 until image.width) for (y in 0 until image.height) {
            val rgb = image.getRGB(x, y)
            val r = rgb shr 16 and 255; val g = rgb shr 8 and 255; val b = rgb and 255
            val grey = (r * 30 + g * 59 + b * 11) / 100
            image.setRGB(x, y, if (form["template"].isNullOrEmpty()) (255 - r shl 16) or (255 - g shl 8) or (255 - b) else grey * 0x010101)
        }
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return reply(200, "ok", gson.toJsonTree(Base64.getEncoder().encodeToString(out.toByteArray())))
    }

    /** The "translated" picture: the upload with its colours inverted, as Base64. */
    private fun translate(query: Map<String, String>, parts: Map<String, ByteArray>): JsonObject {
        translations.add(parts.filterKeys { it != "image" }.mapValues { String(it.value) })
        val image = ImageIO.read(ByteArrayInputStream(parts["image"] ?: ByteArray(0)))
        if (failImages || query["access_token"] !in tokens || image == null) {
            return JsonObject().apply { addProperty("code", 69001); addProperty("msg", "no text found") }
        }
        for (x in 0 until image.width) for (y in 0 until image.height) image.setRGB(x, y, image.getRGB(x, y) xor 0xFFFFFF)
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return JsonObject().apply {
            addProperty("code", 0)
            addProperty("msg", "success")
            add("data", JsonObject().apply { addProperty("pasteImg", Base64.getEncoder().encodeToString(out.toByteArray())) })
        }
    }

    private val tokens: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /** "Recognised text" of a picture: its size and its average colour, read from the upload. */
    private fun recognize(query: Map<String, String>, form: Map<String, String>): JsonObject {
        // Baidu's general_basic returns the text it finds, with words_result_num and log_id; here
        // the two lines describe the picture's size and mean colour.
        if (query["access_token"] !in tokens) return JsonObject().apply { addProperty("error_code", 110); addProperty("error_msg", "Access token invalid") }
        val image = ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(form["image"] ?: "")))
            ?: return JsonObject().apply { addProperty("error_code", 216201); addProperty("error_msg", "image format error") }
        var r = 0L; var g = 0L; var b = 0L
        for (x in 0 until image.width) for (y in 0 until image.height) image.getRGB(x, y).let { r += it shr 16 and 255; g += it shr 8 and 255; b += it and 255 }
        val n = image.width.toLong() * image.height
        val words = listOf("图片 ${image.width}x${image.height}", String.format("主色 #%02X%02X%02X", r / n, g / n, b / n))
        return JsonObject().apply { add("words_result", gson.toJsonTree(words.map { mapOf("words" to it) })) }
    }

    private fun token(query: Map<String, String>): JsonObject {
        val keys = data["keys"].asJsonObject
        return if (query["client_id"] == keys["ak"].asString && query["client_secret"] == keys["sk"].asString) {
            val token = "token-" + UUID.randomUUID()
            tokens.add(token)
            // Baidu's token reply also carries refresh and scope fields; here a token stays valid
            // in tokens for as long as the server runs, whatever expires_in says.
            JsonObject().apply { addProperty("access_token", token); addProperty("expires_in", 2592000) }
        } else {
            JsonObject().apply { addProperty("error", "invalid_client"); addProperty("error_description", "unknown client id") }
        }
    }

    private fun reply(code: Int, message: String, payload: JsonElement? = null) = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
        add("data", payload)
    }

    private fun route(path: String, handler: (HttpExchange) -> JsonObject) {
        server.createContext(path) { exchange ->
            val body = try {
                handler(exchange)
            } catch (e: Exception) {
                reply(500, "server error: $e")
            }
            val bytes = gson.toJson(body).toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    private fun decode(text: String?): Map<String, String> = (text ?: "").split("&").filter { it.contains("=") }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun form(exchange: HttpExchange) = decode(exchange.requestBody.reader().readText())

    private fun query(exchange: HttpExchange) = decode(exchange.requestURI.rawQuery)

    /** The parts of a multipart/form-data body, by name. */
    private fun multipart(exchange: HttpExchange): Map<String, ByteArray> {
        val boundary = ("--" + exchange.requestHeaders.getFirst("Content-Type").substringAfter("boundary=")).toByteArray()
        val body = exchange.requestBody.readBytes()
        val parts = HashMap<String, ByteArray>()
        fun indexOf(what: ByteArray, from: Int) = (from..body.size - what.size).firstOrNull { i -> what.indices.all { body[i + it] == what[it] } } ?: -1
        var start = indexOf(boundary, 0)
        while (start >= 0) {
            val headerEnd = indexOf("\r\n\r\n".toByteArray(), start)
            val next = indexOf(boundary, start + boundary.size)
            if (headerEnd < 0 || next < 0) break
            val name = Regex("name=\"([^\"]*)\"").find(String(body, start, headerEnd - start))?.groupValues?.get(1)
            if (name != null) parts[name] = body.copyOfRange(headerEnd + 4, next - 2)
            start = next
        }
        return parts
    }

    companion object {
        private val instance by lazy { StandInServer() }

        /**
         * One server a class loader (Robolectric's sandboxes each have theirs); asking for it points
         * the app's hosts at it.
         */
        val shared: StandInServer
            get() = instance.also { System.setProperty("app.hosts", it.url) }
    }
}
