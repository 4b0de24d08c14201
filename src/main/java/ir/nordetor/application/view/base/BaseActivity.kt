package ir.nordetor.application.view.base

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import ir.nordetor.application.R
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

/**
 * Sets the layout as content view. With declareToolbar the layout's R.id.toolbar becomes the action
 * bar with an up arrow that acts as back; with hideStatusBar the window is full screen. Coroutines
 * launched in it run on the main thread and are cancelled when it is destroyed.
 */
abstract class BaseActivity(
    @LayoutRes private val resInt: Int,
    private val declareToolbar: Boolean = false,
    private val hideStatusBar: Boolean = false
) : AppCompatActivity(), CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = lifecycleScope.coroutineContext

    override fun onCreate(savedInstanceState: Bundle?) {
        // The toolbar replaces the window's action bar, so the window must have none.
        if (declareToolbar) setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        if (hideStatusBar)
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(resInt)
        if (declareToolbar) findViewById<Toolbar>(R.id.toolbar)?.let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun promptAudioSearch() {
        try {
            startActivityForResult(AudioSearch.intent(), AudioSearch.REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            AudioSearch.notSupported(this)
        }
    }

    open fun onAudioSearchResult(result: String) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AudioSearch.result(requestCode, resultCode, data)?.let { onAudioSearchResult(it) }
    }
}
