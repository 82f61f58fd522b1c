/*
 * Checks lookup of localized texts and the remote refresh of translation files under a Brazilian
 * Portuguese locale. Files written to the app's files directory are loaded, and a lookup falls
 * from the regional file to the language file and then to the default English text. A remote fetch
 * replaces the loaded strings in each compression type the stub can send. The fetch request
 * carries each file's hash and the device and session ids.
 */
package pellevan.saykit.core

import com.google.gson.JsonParser
import java.io.File
import java.util.Locale
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import pellevan.saykit.SayKit
import pellevan.saykit.SayKitLocalization.Default
import pellevan.saykit.SayKitLocalization.NotFound
import pellevan.saykit.SayKitLocalization.Translated

class LocalizationTest : BackendTest() {
    private fun store(file: String, language: String, strings: String) =
        File(context.filesDir, "localization_$file.json").writeText("""{"hash":"h-$file","language":"$language","strings":$strings}""")

    @Before
    fun setUp() {
        // With pt-BR as the default, pt-br is looked up first, then pt; tearDown puts the US
        // locale back.
        Locale.setDefault(Locale("pt", "BR"))
    }

    @After
    fun tearDown() {
        Locale.setDefault(Locale.US)
    }

    @Test
    fun textsComeFromTheSecondaryThenThePrimaryThenTheDefaultLanguage() = runBlocking {
        store("pt-br", "pt-br", """{"hello":"Oi {1} e {2} {2}","blank":"  "}""")
        store("pt", "pt", """{"hello":"Olá","menu":"Menu"}""")
        app.localizations.loadLocalizations()
        // Only {1} has an argument, so both {2} placeholders stay.
        assertEquals(Translated("hello", "Oi Ana e {2} {2}"), SayKit.localize("hello", "Ana"))
        // Only the first {2} is replaced: "Oi {1} e {2} {2}" with Ana and Bia becomes "Oi Ana e
        // Bia {2}".
        assertEquals(Translated("hello", "Oi Ana e Bia {2}"), SayKit.localize("hello", "Ana", "Bia"))
        assertEquals(Translated("menu", "Menu"), SayKit.localize("menu"))
        assertEquals(Default("bye", "Bye"), SayKit.localize("bye"))
        // A text that is only whitespace counts as not found, and the lookup does not fall back to
        // pt or English.
        assertEquals(NotFound("blank"), SayKit.localize("blank"))
        // Loading also writes the English file to disk.
        assertTrue(File(context.filesDir, "localization_en.json").exists())
    }

    @Test
    fun aFileOfAnotherLanguageFails() = runBlocking<Unit> {
        // A file named pt that declares es makes loading throw, and the message shows both
        // languages.
        store("pt", "es", "{}")
        assertEquals(
            "Languages are not equal (es, pt)",
            assertThrows(IllegalStateException::class.java) { runBlocking { app.localizations.loadLocalizations() } }.message,
        )
    }

    @Test
    fun remoteTranslationsReplaceTheLoadedLanguagesInEachCompression() = runBlocking {
        store("pt", "pt", """{"hello":"Olá"}""")
        app.localizations.loadLocalizations()
        for (type in 1..3) {
            backend.localizationCompression = type
            // The empty pt-br value does not hide pt's text, so the lookup still reaches "Olá
            // <type> {1}".
            backend.translations = mapOf("pt" to mapOf("hello" to "Olá $type {1}"), "pt-br" to mapOf("hello" to ""))
            app.localizations.fetchRemoteLocalizations()
            assertEquals(Translated("hello", "Olá $type Ana"), SayKit.localize("hello", "Ana"))
        }
        val first = backend.server.takeRequest()
        assertEquals("/localization/hex", first.path)
        val body = JsonParser.parseString(first.body.readUtf8()).asJsonObject
        // The request carries each loaded file's stored hash, keyed by language.
        assertEquals("h-pt", body["hash"].asJsonObject["pt"].asString)
        assertEquals(listOf(app.deviceIdProvider.deviceId, "pt", app.sessionIdHolder.sessionId), listOf("device_id", "lng", "session_id").map { body[it].asString })
    }

    @Test
    fun aReplyWithoutDataChangesNothingAndAnUnknownCompressionFails() = runBlocking<Unit> {
        store("pt", "pt", """{"hello":"Olá"}""")
        app.localizations.loadLocalizations()
        // The stub's default reply holds no translations, so the loaded text stays.
        app.localizations.fetchRemoteLocalizations()
        assertEquals(Translated("hello", "Olá"), SayKit.localize("hello"))
        // This body of one byte followed by a four-byte int makes the fetch throw.
        backend.routes["/localization/"] = { MockResponse().setBody(Buffer().writeByte(1).writeInt(9)) }
        assertThrows(IllegalStateException::class.java) { runBlocking { app.localizations.fetchRemoteLocalizations() } }
    }
}
