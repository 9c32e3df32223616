package net.prilalor.app2

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/**
 * Background notice run: calls Notices.run with the application context and always
 * reports success.
 */
class NoticeWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result {
        // Success is reported whenever run returns normally, so WorkManager never retries this
        // run.
        Notices.run(applicationContext)
        return Result.success()
    }
}
