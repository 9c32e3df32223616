package net.prilalor.app2

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.prilalor.app2.ui.AppRoot
import net.prilalor.app2.ui.Chime

/**
 * MainActivity — owns the Vm and hosts the Compose UI; a "go" extra in an incoming
 * intent is handed to the Vm via handleGo.
 */
class MainActivity : ComponentActivity() {
    private lateinit var viewModel: Vm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Chime.init(this)
        // Must be assigned before setContent and handleGo below, since both read this lateinit
        // field and reading it earlier throws.
        viewModel = Vm(this, lifecycleScope)

        setContent {
            AppRoot(vm = viewModel, onExit = { finish() })
        }

        // Initial data load.
        lifecycleScope.launch { viewModel.load() }
        // Schedule the background notice check.
        Notices.schedule(this)

        // Android 13+ needs a runtime grant before notifications can be posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 7)
        }

        handleGo(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The passed intent is handled directly, because getIntent() still returns the one that
        // started the activity.
        handleGo(intent)
    }

    // Hands the "go" extra to the Vm, removing it so it is handled only once.
    private fun handleGo(i: Intent?) {
        val k = i?.getStringExtra("go") ?: return
        i.removeExtra("go")
        viewModel.snGo(k)
    }

    // Auto-refresh runs only while the activity is resumed.
    private var auto: Job? = null
    override fun onResume() {
        super.onResume()
        // Cancel any job left from an earlier resume so only one auto-refresh loop runs at a time.
        auto?.cancel()
        auto = viewModel.startAuto()
        viewModel.notifCheck()
    }
    override fun onPause() {
        auto?.cancel(); auto = null
        // Audio stops whenever the activity leaves the foreground.
        viewModel.stopAudio()
        super.onPause()
    }
    override fun onStart() { super.onStart(); viewModel.onStart() }
    // App put away → run the notice check right away.
    override fun onStop() {
        viewModel.onStop()
        super.onStop()
        Notices.runNow(this)
    }
}
