package pellevan.saykit.stubs

import com.github.luben.zstd.Zstd
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * Stand-in for the SDK's own backend (app.pellevan.io, live.pellevan.io and the other hosts the
 * code names), which cannot be reached here: a local HTTP server on 127.0.0.1 that answers the
 * routes the code calls from the data the run gives it. [client] is the OkHttpClient to hand the
 * container: it sends every call, whatever its host, to this server with path and query kept.
 * A route is the start of a request path; later parts add theirs to [routes].
 */
class BackendStub : Dispatcher() {
    val server = MockWebServer().also { it.dispatcher = this }
    val routes = linkedMapOf<String, (RecordedRequest) -> MockResponse>()

    /** The config JSON; [configCompression] 0 sends it as JSON, 1/2/3 as gzip/brotli/zstd octet-stream. */
    var config = "{}"
    var configCompression = 0

    /** Translations per language code (key → text); [localizationCompression] packs them. */
    var translations: Map<String, Map<String, String>> = emptyMap()
    var localizationCompression = 1

    var ping = "{}"
    var migrate = "{}"
    var liveRequest: (String) -> String = { "{}" }

    /** The purchase validation reply (`validation/<appKey>`): not valid unless a test says so. */
    var validation = """{"valid":false}"""
    var validationCode = 200

    /** SayPay's supported products reply (`verify_products`): a JSON array of product ids, none by default. */
    var supportedProducts = "[]"

    /** The bodies of the validation and verify_products requests, in order. */
    val validations = java.util.concurrent.CopyOnWriteArrayList<String>()
    val verifications = java.util.concurrent.CopyOnWriteArrayList<String>()
    /** The catalogue's offer tracking requests, in order. */
    val offers = java.util.concurrent.CopyOnWriteArrayList<RecordedRequest>()

    /** The live/attribution reply (a plain success by default) and the request bodies, in order. */
    var attribution = """{"retry":0,"reloadConfig":0,"success":1}"""
    val attributions = java.util.concurrent.CopyOnWriteArrayList<String>()

    /** The offerwall rewards reply: its code and JSON body. */
    var rewardsCode = 200
    var rewards = "[]"

    /** The events the SDK uploaded, in order. */
    val events = java.util.concurrent.CopyOnWriteArrayList<com.google.gson.JsonObject>()

    init {
        routes["/config/"] = { configReply() }
        routes["/localization/"] = { MockResponse().setBody(Buffer().write(localizationPayload())) }
        routes["/live/ping"] = { MockResponse().setBody(ping) }
        routes["/live/migrate"] = { MockResponse().setBody(migrate) }
        routes["/live/attribution"] = { attributions += it.body.clone().readUtf8(); MockResponse().setBody(attribution) }
        routes["/live/request"] = { MockResponse().setBody(liveRequest(it.body.clone().readUtf8())) }
        routes["/validation/"] = {
            validations += it.body.clone().readUtf8()
            MockResponse().setResponseCode(validationCode).setBody(validation)
        }
        routes["/api/v1/checkout/verify_products"] = {
            verifications += it.body.clone().readUtf8()
            MockResponse().setBody(supportedProducts)
        }
        routes["/api/v1/track"] = { offers.add(it); MockResponse() }
        routes["/api/v1/rewards"] = { MockResponse().setResponseCode(rewardsCode).setBody(rewards) }
        routes["/events/"] = { request ->
            com.google.gson.JsonParser.parseString(request.body.clone().readUtf8()).asJsonArray.forEach { events.add(it.asJsonObject) }
            MockResponse()
        }
    }

    override fun dispatch(request: RecordedRequest): MockResponse =
        routes.entries.firstOrNull { request.path!!.startsWith(it.key) }?.value?.invoke(request)
            ?: MockResponse().setResponseCode(404)

    fun client(): OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
        val url = chain.request().url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
        chain.proceed(chain.request().newBuilder().url(url).build())
    }.build()

    fun close() = server.shutdown()

    /** Waits up to 5 s for [count] uploaded events of this name and gives the first. */
    fun awaitEvent(name: String, count: Int = 1): com.google.gson.JsonObject {
        repeat(250) {
            val found = events.filter { it["event"].asString == name }
            if (found.size >= count) return found[0] else Thread.sleep(20)
        }
        throw AssertionError("no $count x $name in ${events.map { it["event"].asString }}")
    }

    private fun configReply(): MockResponse {
        if (configCompression == 0) return MockResponse().setHeader("content-type", "application/json").setBody(config)
        val body = Buffer().writeInt(configCompression).write(compress(config.toByteArray(), configCompression))
        return MockResponse().setHeader("content-type", "application/octet-stream").setBody(body)
    }

    /**
     * The localization reply: byte hasData; int compression; keys block; then per language
     * [u8 length][code][block of its texts in key order][8-byte hash]. A block is an int size and
     * the compressed run of [u16 length][UTF-8] strings.
     */
    fun localizationPayload(): ByteArray {
        val out = Buffer()
        if (translations.isEmpty()) return out.writeByte(0).readByteArray()
        val keys = translations.values.flatMap { it.keys }.distinct()
        out.writeByte(1).writeInt(localizationCompression)
        writeBlock(out, keys)
        translations.forEach { (language, texts) ->
            out.writeByte(language.length).writeUtf8(language)
            writeBlock(out, keys.map { texts[it] ?: "" })
            out.writeUtf8("%08x".format(texts.hashCode()))
        }
        return out.readByteArray()
    }

    private fun writeBlock(out: Buffer, strings: List<String>) {
        val plain = Buffer()
        strings.forEach { plain.writeShort(it.toByteArray().size).writeUtf8(it) }
        val packed = compress(plain.readByteArray(), localizationCompression)
        out.writeInt(packed.size).write(packed)
    }

    companion object {
        /** Compresses by type code: 1 gzip, 2 brotli (stored meta-block), 3 zstd. */
        fun compress(bytes: ByteArray, type: Int): ByteArray = when (type) {
            1 -> ByteArrayOutputStream().also { GZIPOutputStream(it).use { gz -> gz.write(bytes) } }.toByteArray()
            2 -> brotliStored(bytes)
            else -> Zstd.compress(bytes)
        }

        /** A brotli stream of one uncompressed meta-block (RFC 7932 §9.2), then the empty last one. */
        private fun brotliStored(bytes: ByteArray): ByteArray {
            // WBITS=16 (0), ISLAST=0, MNIBBLES=4 (00), MLEN-1 in 16 bits, ISUNCOMPRESSED=1.
            val header = ((bytes.size - 1) shl 4) or (1 shl 20)
            return byteArrayOf(header.toByte(), (header shr 8).toByte(), (header shr 16).toByte()) + bytes + 3.toByte()
        }
    }
}
