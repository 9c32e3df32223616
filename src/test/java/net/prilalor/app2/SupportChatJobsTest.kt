/*
 * Drives the support screen, the line check, the FAQ and the assistant chat, including voice
 * messages and voice calls, through the running app while the portal account it talks to is read
 * and changed directly in PortalStub.state. Each test starts signed in on the home screen, with a
 * speech service, the microphone grant and fixed-length media prepared by signedIn. Speech results
 * and text-to-speech progress are fed in by hand through Robolectric shadows, because no real
 * recognizer or speaker runs. The assertions check the app's state (vm.cur, vm.playId, vm.chat)
 * and the portal's stored messages and balance.
 */
package net.prilalor.app2

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import java.time.Duration
import kotlinx.coroutines.launch
import net.prilalor.app2.stubs.PortalStub
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.util.DataSource

/** Support, the line check, FAQ, the assistant chat and its voice jobs, through MainActivity against the portal stand-in. */
@RunWith(RobolectricTestRunner::class)
class SupportChatJobsTest {
    @get:Rule val app = AppRule("ahmed", "home2024")
    /**
     * The getter looks the account up on every use, so it follows PortalStub.state if that object
     * is replaced; tests change this JSON to put the server's account into a given state.
     */
    private val acc get() = PortalStub.state.accounts["ahmed"]!!
    private val msgs get() = acc.objs("chat")
    /**
     * Returns the English or the Arabic text, whichever the app's current language picks through
     * vm.tr, so tests can find labels in either language.
     */
    private fun t(en: String, ar: String) = app.vm.tr(T(en, ar))

    @Before fun signedIn() {
        app.until { app.vm.cur == "home" && app.vm.me != null }
        // Android's speech service, microphone grant and media files, as a phone has them.
        val pm = shadowOf(app.activity.packageManager)
        // Registers a service for RecognitionService.SERVICE_INTERFACE, so a lookup of recognition
        // services finds one.
        val rec = ComponentName("android.speech", "android.speech.Rec")
        pm.addServiceIfNotPresent(rec)
        pm.addIntentFilterForService(rec, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Every media source reports a duration of 1000 ms with no preparation delay, so a voice
        // reply plays for one second and then completes.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    /**
     * Support is opened by tapping its label, and the test waits until the chat is also available,
     * because several tests go on into the chat.
     */
    private fun support() { app.click(t("Support", "الدعم")); app.until { app.vm.cur == "support" && app.vm.chatOn } }
    private fun chat() { app.vm.go("chat"); app.until { app.vm.cur == "chat" && app.vm.chatOn } }
    private fun type(s: String) {
        // The first node that accepts text input is taken to be the message field; the text is
        // then sent with the send label.
        app.compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput(s)
        app.click(app.vm.tr(L.chatSend))
    }
    /** Waits for a node showing exactly [text], then taps it. */
    private fun tap(text: String) {
        app.waitText(text)
        app.click(text, exact = true)
    }
    /** The speech recognizer, once listening, hears [text]. */
    private fun hear(text: String) {
        // Results only count once the app is listening, either for a voice message (recState) or
        // in a call (callState).
        app.until { app.vm.recState == "listen" || app.vm.callState == "listen" }
        // The newest recognizer must also be alive, so the results reach the one that is listening
        // now and not one that was destroyed earlier.
        app.until { ShadowSpeechRecognizer.getLatestSpeechRecognizer()?.let { !shadowOf(it).isDestroyed } == true }
        val sr = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        sr.triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) })
    }

    @Test fun lineCheckGivesVerdictAndNextStep() {
        support()
        app.click(t("Why is the internet off?", "النت فاصل ليه؟"))
        app.waitText(t("Your line is fine", "خطك سليم"))
        tap(t("Your router", "الراوتر"))
        app.until { app.vm.cur == "router" }
        app.vm.back()
        // Sets the package end to 86,400,000 ms (one day) ago, so the portal's status check gives
        // "expired" and the next check shows the ended verdict.
        acc.put("exp", System.currentTimeMillis() - 86_400_000L)
        app.click(t("Check again", "افحص تاني"))
        app.waitText(t("Your package ended", "باقتك خلصت"))
        app.click(t("Renew package", "جدّد الباقة"))
        app.until { app.vm.cur == "renew" }
    }

    @Test fun supportDialsAndOpensTelegram() {
        support()
        app.waitText(t("Internet connected", "الإنترنت متصل"))
        app.click("01000000000")
        // nextStartedActivity takes each started intent in order, so every assertion reads the
        // intent that the tap just before it started.
        assertEquals("tel:01000000000", shadowOf(app.activity).nextStartedActivity.dataString)
        app.click(t("Telegram", "تليجرام"))
        assertEquals("t.me", shadowOf(app.activity).nextStartedActivity.data!!.host)
        app.vm.launchDialer()
        val i = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:01000000000", i.action to i.dataString)
    }

    @Test fun faqOpensAnswersAndAddsWifiAtHome() {
        support()
        val answer = t("No — renewal is when it ends", "لأ — التجديد بيبقى لما الباقة تخلص")
        assertFalse(app.shows(answer))
        tap(t("Can I renew while my package is running?", "ينفع أجدّد وباقتي لسه شغالة؟"))
        app.waitText(answer)
        assertFalse(app.shows(t("How do I change my Wi-Fi password?", "إزاي أغيّر باسورد الواي فاي؟")))
        // The Wi-Fi password question is listed only while vm.home is true.
        app.vm.home = true
        app.waitText(t("How do I change my Wi-Fi password?", "إزاي أغيّر باسورد الواي فاي؟"))
    }

    @Test fun chatRenewOffersChipsAndYesRenews() {
        // With a zero balance the assistant cannot offer to renew straight away; its answer
        // carries the pay and renew chips, and the renew chip opens the renew screen.
        acc.put("balance", 0)
        support()
        app.click(app.vm.tr(L.chatAsk))
        app.until { app.vm.cur == "chat" }
        type("تجديد")
        // Own messages sit at the end edge, the assistant's at the start (in Arabic: left and right).
        val chip = t("Renew package", "تجديد الباقة") + " ‹"
        app.waitText(chip)
        fun box(s: String) = app.compose.onAllNodesWithText(s, useUnmergedTree = true).onFirst().fetchSemanticsNode().boundsInRoot
        // Both the language and the layout are checked: in Arabic the user's "تجديد" bubble ends
        // to the left of the assistant's chip.
        assertTrue(app.vm.ar && box("تجديد").right < box(chip).left)
        tap(chip)
        app.until { app.vm.cur == "renew" }
        app.vm.back()
        // A balance of 5000 covers the renewal price, so this time the reply asks for confirmation
        // with yes/no chips, and "أيوه، أكّد" starts with "أيوه", which confirms the pending
        // renewal.
        acc.put("balance", 5000)
        type("تجديد")
        tap(t("Yes, confirm", "أيوه، أكّد"))
        app.waitText("اتجدّدت")
        // The reply is the last message, so the one before it must be the user's confirmation,
        // sent as the chip's text.
        assertEquals("in" to "أيوه، أكّد", msgs[msgs.size - 2].let { it.str("dir") to it.str("text") })
        assertTrue(acc.num("balance") < 5000)
    }

    @Test fun chatRules() {
        // Keys: known CHATGO keys become chips once each, in order; unknown ones are dropped from the text.
        val (txt, keys) = app.vm.chatParse(JSONObject().put("text", "Renew? [[yes]] [[no]] [[zzz]] [[yes]]"))
        // "[[zzz]]" is not a known key and the second "[[yes]]" is a repeat, so only yes and no
        // remain, and the text is trimmed to "Renew?".
        assertEquals("Renew?" to listOf("yes", "no"), txt to keys)
        // Poll speed: every 0.5 s while a reply is awaited, every 1.5 s otherwise.
        chat()
        // The two first loads (the app's start and the chat's opening) are over, so only the poll replaces vm.chat now.
        app.until { app.vm.chatScroll >= 2 }
        // A poll replaces vm.chat; after the clock moves on by [ms], wait for one while it stands still.
        fun nextPoll() { val c = app.vm.chat; app.until { app.vm.chat !== c } }
        // Saves the current list, moves the main looper clock on by ms, then idles the looper for
        // up to 4 s of real time until a poll replaces vm.chat; it gives false if none came.
        fun pollIn(ms: Long): Boolean {
            val c = app.vm.chat; val end = System.currentTimeMillis() + 4000
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
            while (app.vm.chat === c) { if (System.currentTimeMillis() > end) return false; Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
            return true
        }
        // An incoming message w1 with no reply after it, so the chat has something to wait on.
        acc.getJSONArray("chat").put(JSONObject().put("id", "w1").put("dir", "in").put("text", "?"))
        app.vm.chatTyping = true
        // nextPoll first lines the test up with a poll that has just happened, so each pollIn
        // measures from the start of a poll interval.
        nextPoll()
        // While typing, polls come every 500 ms, so one falls within 600 ms.
        assertTrue(pollIn(600))
        app.vm.chatTyping = false
        nextPoll()
        // At 1.5 s, 600 ms is too short; the later 1000 ms brings the total to 1600 ms, past one
        // interval.
        assertFalse(pollIn(600))
        assertTrue(pollIn(1000))
        // Voice wait: a reply awaited after a voice message is spoken once it comes (TTS when it has
        // no clip), one that was there before is not.
        acc.getJSONArray("chat").put(JSONObject().put("id", "r1").put("dir", "out").put("text", "Hi [[pay]]").put("voice", true))
        // r1 is already in voiceWait, so it counts as a reply that was there before: loading
        // clears the wait, and nothing is played.
        app.vm.chatTyping = true; app.vm.voiceWait = setOf("w1", "r1")
        app.vm.scope.launch { app.vm.loadChat(false) }
        app.until { !app.vm.chatTyping }
        assertNull(app.vm.voiceWait); assertEquals("", app.vm.playId)
        // Now only w1 is known, so r1 is new; it has no "audio" flag and is spoken by
        // text-to-speech.
        app.vm.chatTyping = true; app.vm.voiceWait = setOf("w1")
        app.vm.scope.launch { app.vm.loadChat(false) }
        app.until { app.vm.playId == "r1" && ShadowTextToSpeech.getLastTextToSpeechInstance() != null }
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The shadow does not start the engine by itself, so the init success is delivered by
        // hand.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        // The "[[pay]]" key is removed before speaking, leaving "Hi".
        app.until { tts.lastSpokenText == "Hi" }
        // Finishing the utterance whose id is r1 clears playId.
        tts.utteranceProgressListener.onDone("r1")
        app.until { app.vm.playId == "" }
    }

    @Test fun voiceMessageCancelledSendsNothing() {
        chat()
        app.vm.startVoice()
        app.until { app.vm.recState == "listen" }
        // Results that arrive after ✕ (cancel) must not be sent, so the portal's chat stays empty.
        app.click("✕")
        hear("مسموع")
        app.until { app.vm.recState == "" }
        assertTrue(msgs.isEmpty())
    }

    @Test fun voiceMessageSendsAndReplyPlays() {
        chat()
        app.vm.startVoice()
        app.until { app.vm.recState == "listen" }
        // Pressing send while listening ends the recording; the heard text then goes out as a
        // voice message, and the portal answers with a tone.
        app.click(app.vm.tr(L.chatSend))
        hear("رصيدي كام")
        app.until { app.vm.playId != "" }
        val (mine, reply) = msgs
        // The recorded length of the user's own message is kept by its id and shown as m:ss, for
        // example 7 s shows as "0:07".
        val secs = app.vm.voiceSecs[mine.str("id")]!!
        assertTrue(app.texts().contains("0:%02d".format(secs)))
        assertEquals(listOf("رصيدي كام", true), listOf(mine.str("text"), mine.truthy("voice")))
        assertEquals(reply.str("id"), app.vm.playId)
        // The reply plays through the media player; with the 1000 ms media info it ends by itself,
        // which clears playId.
        assertTrue(app.vm.player!!.isPlaying)
        app.until { app.vm.playId == "" }
    }

    @Test fun listenToVoiceReplyAgain() {
        chat()
        app.vm.startVoice()
        hear("رصيدي كام")
        app.until { app.vm.playId != "" }
        app.until { app.vm.playId == "" }
        val id = msgs[1].str("id")
        // Playing a message again starts it; calling playVoice on the same message while it plays
        // stops it, and the player is dropped as well.
        app.vm.playVoice(msgs[1])
        app.until { app.vm.playId == id }
        app.vm.playVoice(msgs[1])
        assertEquals("" to null, app.vm.playId to app.vm.player)
    }

    @Test fun voiceCallListensThinksSpeaksAndEnds() {
        chat()
        app.vm.openCall(true)
        hear("باقتي")
        // After the heard text is sent the call speaks the reply, so the first stored message is
        // the user's incoming one.
        app.until { app.vm.callState == "speak" }
        assertEquals("in", msgs[0].str("dir"))
        // Once the reply has been spoken the call goes back to listening, and two messages
        // (question and answer) are stored.
        app.until { app.vm.callState == "listen" && msgs.size == 2 }
        app.vm.endCall()
        app.until { app.vm.callState == "" }
        assertEquals("chat", app.vm.cur)
    }

    @Test fun assistantButtonOpensChat() {
        app.until { app.vm.chatOn }
        // The assistant button is found by its content description.
        val fab = app.compose.onAllNodes(hasContentDescription("\u0627\u0644\u0645\u0633\u0627\u0639\u062f \u0627\u0644\u0630\u0643\u064a")).onFirst()
        fab.performTouchInput { swipeUp() }
        // A swipe up moves the button; its height fraction is saved as "fab_y" in the "ui"
        // preferences, and the check waits until it is below the 0.97 default.
        app.until { app.activity.getSharedPreferences("ui", 0).getFloat("fab_y", 0.97f) < 0.97f }
        fab.performClick()
        app.until { app.vm.cur == "chat" }
    }
}
