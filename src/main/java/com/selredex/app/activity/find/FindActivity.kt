/*
 * Shows PsHomeFragment filling the binding's root view.
 */
package com.selredex.app.activity.find

import android.os.Bundle
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.databinding.AccActivityFindBinding
import com.selredex.app.fragment.find.ps.PsHomeFragment

/** 职场课程: hosts the course home. */
class FindActivity : BaseActivity<AccActivityFindBinding>(AccActivityFindBinding::inflate) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the earlier fragment, and this check keeps
        // it instead of replacing it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(binding.root.id, PsHomeFragment()).commit()
        }
    }
}
