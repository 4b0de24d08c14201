/*
 * Drives the whole app once under Robolectric from a main method. start grants the needed
 * permissions, installs a contacts provider and follows each activity the app starts until none is
 * started. It then prints the shown texts and draws every shown window into one PNG. settle
 * advances the main looper between steps, and printTexts walks the view tree.
 */
package ir.nordetor.application

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import ir.nordetor.application.view.main.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.device.ContactsProvider
import stubs.server.StubServer

/**
 * The host's start (not a test): starts the backend stand-in, launches MainActivity with the
 * endpoint setting pointing at it, opens what the app starts, lets it settle, prints the visible
 * texts and writes target/screenshot.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class StartApp {
    @Test
    fun start() {
        val server = StubServer.startForTests()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS
        )
        // Contacts queries under ContactsContract.AUTHORITY go to the ContactsProvider stub.
        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        var top: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        // Like the system, open the activity the app asked for.
        while (true) {
            // Loops until the current top activity has started nothing; each started intent is
            // built and set up as the new top, and the intent itself is passed through.
            val next = shadowOf(top).nextStartedActivity ?: break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            top = Robolectric.buildActivity(type, next).setup().get()
            settle()
        }
        println("=== ${top.javaClass.simpleName}")
        // WindowManagerGlobal holds every window root, so dialogs and overlays are printed and
        // drawn as well as the activity.
        val global = WindowManagerGlobal.getInstance()
        for (name in global.viewRootNames) {
            val root = global.getRootView(name)
            if (root.isShown) printTexts(root)
        }
        // The screenshot system property overrides the default path.
        val file = File(System.getProperty("screenshot", "target/screenshot.png"))
        file.parentFile?.mkdirs()
        val decor = top.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (name in global.viewRootNames) {
            val root = global.getRootView(name)
            if (!root.isShown) continue
            canvas.save()
            // Centres each root in the decor: at mdpi, a 360x640 decor and a 288x200 dialog give a
            // shift of 36, 220.
            canvas.translate((decor.width - root.width) / 2f, (decor.height - root.height) / 2f)
            root.draw(canvas)
            canvas.restore()
        }
        // PNG is lossless, so the quality argument has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("=== screenshot: ${file.absolutePath}")
        server.stop()
    }

    private fun settle() {
        // Sixty rounds advance the main looper by 250 ms each, 15 s in all, and each round also
        // sleeps 50 ms of real time so background threads can post their results.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(50)
        }
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        // Walks depth-first, skipping hidden subtrees; blank texts are not printed.
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Exits with 1 if start failed, after printing each failure's trace.
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
