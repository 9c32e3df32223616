package net.prilalor.app2

import android.media.MediaPlayer
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Plays the voice reply for id, fetching it into f first when needed; failures report only while
 * id is still the clip being loaded or played.
 */
internal suspend fun Vm.playAudio(f: File, id: String) {
    try {
        // A missing or zero-length file is downloaded again; a non-empty cached file plays without
        // a network call.
        if (!f.exists() || f.length() == 0L) {
            val bytes = api.bytes("chat/audio?id=" + java.net.URLEncoder.encode(id, "UTF-8"))
            // The downloaded clip is written to disk on the IO dispatcher.
            withContext(Dispatchers.IO) { f.writeBytes(bytes) }
        }
        if (audioLoading != id) return                      // stopped or superseded
        audioLoading = ""
        val p = MediaPlayer()
        player = p
        playId = id
        // Each callback acts only while this player is still the current one,
        // so a late callback from a replaced clip leaves the new one alone.
        p.setOnPreparedListener { if (player === it) it.start() }
        p.setOnCompletionListener { if (player === it) stopAudio() }
        // Returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener.
        p.setOnErrorListener { m, _, _ ->
            if (player === m) {
                stopAudio()
                f.delete()                                 // drop any corrupt cache
                say(T("Couldn't play the reply", "مقدرتش أشغّل الرد"))
            }
            true
        }
        p.setDataSource(f.path)
        p.prepareAsync()
    } catch (e: ApiError) {
        // A stopped or replaced request fails silently.
        if (audioLoading == id) {
            audioLoading = ""
            say(T("Couldn't load the voice reply", "مقدرتش أحمّل الرد الصوتي"))
        }
    } catch (e: Exception) {
        // Any other failure, such as a clip MediaPlayer can't read, stops
        // playback and drops the cached file.
        if (audioLoading != id && playId != id) return
        stopAudio()
        f.delete()                                         // drop any corrupt cache
        say(T("Couldn't play the reply", "مقدرتش أشغّل الرد"))
    }
}
