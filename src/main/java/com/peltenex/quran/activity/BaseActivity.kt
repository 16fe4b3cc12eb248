/*
 * Gives every activity that extends it a locale taken from the saved language setting and a theme
 * taken from a stored integer code. Android calls attachBaseContext before onCreate, so the
 * wrapped context is already in place when any resources load. onCreate then calls super.onCreate
 * and applyTheme in that order.
 */
package com.peltenex.quran.activity

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.peltenex.quran.R
import com.peltenex.quran.util.LocaleFontUtils
import com.peltenex.quran.util.ThemeStore
import com.peltenex.quran.util.cache.LocaleContextWrapper

open class BaseActivity : AppCompatActivity() {
    companion object {
        /**
         * Codes that ThemeStore.getTheme may return; each one picks one style in applyTheme.
         */
        private const val BLUE_THEME = 1
        private const val RED_THEME = 2
        private const val GREEN_THEME = 3
        private const val NIGHT_THEME = 4
        private const val BLACK_THEME = 5
    }

    /**
     * Wrapping the context here, before onCreate, makes all of this activity's later resource
     * lookups use the saved language code.
     */
    override fun attachBaseContext(newBase: Context) {
        val langCode = LocaleFontUtils.getLanguageName(newBase)
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, langCode))
    }

    /**
     * Maps the stored code to a style, for example 3 to AppTheme_Green and 4 to AppTheme_Night;
     * every branch also asks the window to draw the system bar backgrounds.
     */
    fun applyTheme() {

        when (ThemeStore.getTheme(applicationContext)) {

            BLUE_THEME -> {
                setTheme(R.style.AppTheme_Blue)

                // This flag is only available from API 21 (Lollipop), so older devices skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                }
            }

            RED_THEME -> {
                setTheme(R.style.AppTheme_Red)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                }
            }

            GREEN_THEME -> {
                setTheme(R.style.AppTheme_Green)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                }
            }

            NIGHT_THEME -> {
                setTheme(R.style.AppTheme_Night)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                }
            }

            BLACK_THEME -> {
                setTheme(R.style.AppTheme_Black)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                }
            }

            else -> {
                // Any code outside 1 to 5, such as 0 or 9, falls back to the blue style.
                setTheme(R.style.AppTheme_Blue)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before a subclass calls setContentView, so the views it inflates use the
        // chosen style.
        applyTheme()
    }
}
