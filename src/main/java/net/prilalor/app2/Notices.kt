package net.prilalor.app2

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/** The card an alert of GET alerts shows (NotesScreen) and the notification it posts. */
internal fun noteOf(al: JSONObject): Note {
    val text = str(al, "text")
    val own = if (text.isEmpty()) null else T(text, text)
    val pct = str(al, "pct")
    return when (str(al, "kind")) {
        "daily" -> Note(str(al, "id"), T("Usage", "الاستهلاك"), "chart", "wn",
            T("You used today's quota — it comes back tomorrow morning", "خلّصت الكوتة اليومية — هترجع بكرة الصبح"), T("Extra GB", "جيجات إضافية"), "extra")
        "quota" -> Note(str(al, "id"), T("Usage", "الاستهلاك"), "chart", "wn",
            T("You used $pct% of your package", "استهلكت $pct% من باقتك"), T("Extra GB", "جيجات إضافية"), "extra")
        "outage" -> Note(str(al, "id"), T("Network", "الشبكة"), "router", "er",
            own ?: T("The internet is cut in your area", "النت فاصل في منطقتك"), T("Check my line", "افحص خطي"), "diag")
        "expiry" -> Note(str(al, "id"), T("Package", "الباقة"), "clock", "wn",
            own ?: T("Your package ends soon", "باقتك قرّبت تخلص"), T("Renew", "جدّد"), "renew")
        "payment" -> Note(str(al, "id"), T("Payments", "المدفوعات"), "wallet", "ok",
            own ?: T("Your payment arrived", "وصل تحويلك"), T("Payments", "المدفوعات"), "payments")
        else -> Note(str(al, "id"), T("Notice", "تنبيه"), "bell", "", own ?: T("", ""), null, "")
    }
}

/**
 * Background notices: a periodic WorkManager job (NoticeWorker) asks the portal for the signed-in
 * user's alerts and posts each new one as a notification whose tap opens the app on its target
 * (the "go" extra MainActivity hands to Vm.snGo).
 */
object Notices {
    private const val CHANNEL = "alerts"

    fun schedule(ctx: Context) {
        WorkManager.getInstance(ctx).enqueueUniquePeriodicWork("notices", ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<NoticeWorker>(15, TimeUnit.MINUTES)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build())
    }

    fun runNow(ctx: Context) {
        WorkManager.getInstance(ctx).enqueueUniqueWork("notices-now", ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<NoticeWorker>().build())
    }

    suspend fun run(ctx: Context) {
        val api = Api(ctx)
        if (!api.hasSession()) return
        val list = try { api.call("alerts").objs("alerts") } catch (_: ApiError) { return }
        val ui = ctx.getSharedPreferences("ui", Context.MODE_PRIVATE)
        val told = ui.getStringSet("told", null).orEmpty()
        val ar = ui.getString("lang", "ar") == "ar"
        val nm = NotificationManagerCompat.from(ctx)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) nm.createNotificationChannel(
            NotificationChannel(CHANNEL, if (ar) "التنبيهات" else "Alerts", NotificationManager.IMPORTANCE_DEFAULT))
        for (al in list) {
            val n = noteOf(al)
            // Outage notices follow the user's switch in the profile.
            if (n.k.isEmpty() || n.k in told || (str(al, "kind") == "outage" && !ui.getBoolean("outNotif", true))) continue
            val open = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName) ?: continue
            open.putExtra("go", if (n.to in CHATGO) n.to else "notes")
            val pi = PendingIntent.getActivity(ctx, n.k.hashCode(), open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            try {
                nm.notify(n.k.hashCode(), NotificationCompat.Builder(ctx, CHANNEL).setSmallIcon(R.drawable.ic_stat)
                    .setContentTitle(n.cat.of(ar)).setContentText(n.title.of(ar))
                    .setStyle(NotificationCompat.BigTextStyle().bigText(n.title.of(ar)))
                    .setContentIntent(pi).setAutoCancel(true).build())
            } catch (_: SecurityException) {
                return
            }
        }
        ui.edit().putStringSet("told", list.map { str(it, "id") }.toSet()).apply()
    }
}
