package ir.nordetor.application.view.home

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ir.nordetor.application.R
import ir.nordetor.application.view.tour.SendTourFinished

/** Hosts the home page's fragments as MainActivity does, until MainActivity is on main. */
class HomeHostActivity : AppCompatActivity(), SendTourFinished {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }

    override fun onFinished(isFinished: Boolean) {}
}
