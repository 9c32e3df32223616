/*
 * Plays short vibration patterns straight on the device vibrator to give feedback on actions, and
 * uses the view's system haptic feedback only when nothing could be played. result and tick both
 * go through play, which fetches the vibrator, builds a one-shot waveform, and then picks an
 * alarm-usage waveform, a predefined effect or the plain waveform. Failures are caught and
 * reported as false rather than thrown.
 */
package net.prilalor.app2.ui

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.os.Build
import android.os.VibrationAttributes
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.view.HapticFeedbackConstants
import android.view.View

// ════════ HAPTICS ════════
// Haptic feedback played straight on the vibrator:
//  - API 31+: the default vibrator, read through VibratorManager.
//  - If the motor has no amplitude control (an on/off motor), the
//    pattern is reduced to 0/255.
//  - "Strong" patterns are played with the ALARM usage
//    (VibrationAttributes on API 33+, AudioAttributes before).
//  - view.performHapticFeedback() is the LAST resort, when the
//    vibrator could play nothing.
//  - EVERY pattern starts with a segment at AMPLITUDE 0 (silence).
@SuppressLint("NewApi")
object Haptic {
    /**
     * Any exception during the lookup yields null, which play treats as nothing played.
     */
    private fun vib(ctx: Context): Vibrator? = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (ctx.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.defaultVibrator
        } else {
            @Suppress("DEPRECATION") (ctx.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)
        }
    } catch (_: Throwable) { null }

    /**
     * Returns true only when a vibrate call returned without throwing. It tries strong with a
     * valid waveform first, then a nonzero predefined effect on API 29+, then the plain waveform.
     */
    private fun play(
        ctx: Context,
        predefined: Int,
        timings: LongArray,
        amps: IntArray,
        strong: Boolean = false
    ): Boolean {
        val vbr = vib(ctx) ?: return false
        if (!vbr.hasVibrator()) return false
        val effect = try {
            val a = if (vbr.hasAmplitudeControl()) amps
                else IntArray(amps.size) { if (amps[it] > 0) 255 else 0 } // moteur binaire
            // Repeat index -1 plays the pattern once. If timings and amps don't match, this throws
            // and effect stays null.
            VibrationEffect.createWaveform(timings, a, -1)
        } catch (_: Throwable) { null }
        return try {
            when {
                strong && effect != null -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        vbr.vibrate(
                            effect,
                            VibrationAttributes.createForUsage(VibrationAttributes.USAGE_ALARM)
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        vbr.vibrate(
                            effect,
                            AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_ALARM)
                                .build()
                        )
                    }
                }
                // Callers pass 0 to skip this branch and fall through to the waveform.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && predefined != 0 -> {
                    vbr.vibrate(VibrationEffect.createPredefined(predefined))
                }
                effect != null -> vbr.vibrate(effect)
                else -> return false
            }
            true
        } catch (_: Throwable) {
            // If the chosen call threw, the plain waveform is retried once.
            try { if (effect != null) { vbr.vibrate(effect); true } else false } catch (_: Throwable) { false }
        }
    }

    // Haptic feedback for the outcome of an action.
    fun result(ctx: Context, ok: Boolean, view: View? = null) {
        // success: one crisp tap (45 ms)  |  failure: a firm double tap
        val played = if (ok) {
            // Timings pair with amps: 0 ms at amplitude 0, then 45 ms at 170.
            play(ctx, 0,
                 longArrayOf(0, 45), intArrayOf(0, 170), strong = true)
        } else {
            // This totals 410 ms: two full-strength 160 ms pulses with 90 ms of silence between
            // them.
            play(ctx, 0,
                 longArrayOf(0, 160, 90, 160), intArrayOf(0, 255, 0, 255), strong = true)
        }
        if (!played) {
            // last resort: the view's system haptic feedback
            if (view != null) try {
                // From API 30, CONFIRM and REJECT tell the outcomes apart; earlier versions use
                // LONG_PRESS for both.
                view.performHapticFeedback(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (ok) HapticFeedbackConstants.CONFIRM
                        else HapticFeedbackConstants.REJECT
                    } else HapticFeedbackConstants.LONG_PRESS
                )
            } catch (_: Throwable) {}
        }
    }

    // A short tick for simply triggering an action.
    fun tick(ctx: Context) {
        // Because strong is false, API 29+ plays the predefined tick, and the 12 ms waveform only
        // applies below that or when predefined is 0.
        play(ctx,
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) VibrationEffect.EFFECT_TICK else 0,
             longArrayOf(0, 12), intArrayOf(0, 120))
    }
}
