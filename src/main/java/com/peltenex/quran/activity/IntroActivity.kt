/*
 * Shows a one-page intro screen that hosts the language-choice fragment, under a title and a
 * banner icon tinted to match the theme. super.onCreate must run first because it applies the
 * stored theme before this layout is inflated. Tapping the next label closes the screen.
 */
package com.peltenex.quran.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.peltenex.quran.R
import com.peltenex.quran.adapter2.TabsPagerAdapter
import com.peltenex.quran.ui.language.LanguageIntroFragment
import com.peltenex.quran.util.ThemeColors

class IntroActivity: BaseActivity() {
    lateinit var viewPager : ViewPager
    lateinit var tvNext : TextView
    lateinit var tvTitle : TextView
    lateinit var ivBannerIcon : ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.intro_activity)
        viewPager = findViewById(R.id.viewPage)
        tvNext = findViewById(R.id.tvNext)
        tvTitle = findViewById(R.id.tvTitle)
        ivBannerIcon = findViewById(R.id.ivBannerIcon)
        // The tint comes from ThemeColors built for this activity, so it follows the stored theme.
        ivBannerIcon.setColorFilter(ThemeColors.create(this).bannerIconTint)

        val adapter = TabsPagerAdapter(supportFragmentManager)
        // Only one fragment is added, so the pager has one page, and its tab title is empty.
        adapter.addFragment(LanguageIntroFragment(), "")
        tvTitle.setText("Choose Language")
        viewPager.adapter = adapter
        // Finishing sets no result; it only removes this screen.
        tvNext.setOnClickListener {
            finish()
        }
        // All three callbacks are empty, so this listener changes nothing on page events.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

        })
    }
}
