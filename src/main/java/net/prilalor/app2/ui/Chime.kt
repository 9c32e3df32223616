package net.prilalor.app2.ui

import android.content.Context
import android.media.MediaPlayer
import net.prilalor.app2.R

/** The short success and failure sounds played after a money moment (R.raw.ting, R.raw.fail_low). */
object Chime {
    private var app: Context? = null

    fun init(ctx: Context) { app = ctx.applicationContext }

    /** Plays the success or the failure sound; does nothing before init or when it can't play. */
    fun play(ok: Boolean) {
        val ctx = app ?: return
        try {
            MediaPlayer.create(ctx, if (ok) R.raw.ting else R.raw.fail_low)?.apply {
                setOnCompletionListener { it.release() }
                start()
            }
        } catch (_: Exception) {
        }
    }
}
