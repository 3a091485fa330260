/*
 * Shows a splash screen, then after a delay chosen in onResume runs splashTask, which stores
 * position 1 in MyApp.srpPref and opens either LoginActivity or SRPListActivity depending on the
 * type of MyApp.srpList[1]. onPause removes any pending task, so leaving the screen before the
 * delay ends cancels the navigation.
 */
package com.telvolia.srp.dashboard.android

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.telvolia.srpmodule.android.common.data.srpframe.SSOSRPList

class SplashActivity : AppCompatActivity() {

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_dashboard)
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "MyApp.FIRST_LAUNCH ${MyApp.FIRST_LAUNCH}")
        if (MyApp.FIRST_LAUNCH) {
            val progressLoadingImageView = findViewById<ImageView>(R.id.progress_loading_image_view)
            (progressLoadingImageView.background as AnimationDrawable).start()
            // On first launch the frame animation plays for 2500 ms before navigating; otherwise
            // the task is posted with no delay, but it still runs after onResume returns.
            handler.postDelayed(splashTask, 2500)
        } else
            handler.postDelayed(splashTask, 0)
    }

    override fun onPause() {
        super.onPause()
        // A later onResume posts the task again, so navigation resumes when the user comes back.
        handler.removeCallbacks(splashTask)
    }

    private val splashTask = Runnable {
        try {
            // The stored srpPosition and the list lookup below both use index 1, so they refer to
            // the same entry.
            MyApp.srpPref?.edit()?.putInt("srpPosition", 1)?.apply()
            when (val srp = MyApp.srpList[1]) {
                is SSOSRPList -> { // Authenticate with password
                    // The config manager is set from the entry's name before LoginActivity starts.
                    MyApp.setConfigManager(srp.name)
                    goLogin(srp)
                }
                else -> // Don't authenticate, goNext directly
                    goNext()
            }
        } catch (e: Exception) {
            // Any exception is only printed and logged, so no navigation happens and the splash
            // screen stays shown.
            e.printStackTrace()
            Log.e(TAG, "$Unit")
        }
    }

    private fun goNext() {
        startActivity(Intent(this, SRPListActivity::class.java))
    }

    /**
     * LoginActivity receives the entry's srp and name as extras under the keys srp and srpName.
     */
    private fun goLogin(item: SSOSRPList) {
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("srp", item.srp)
        intent.putExtra("srpName", item.name)
        startActivity(intent)
    }

    companion object {
        private const val TAG = "SplashActivity"
    }
}
