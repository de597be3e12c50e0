package com.selredex.app.activity.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.selredex.app.view.action.HandlerAction

/** Base fragment: inflates its view binding as the fragment's view; its HandlerAction posts end when it stops. */
abstract class BaseFragment<T : ViewBinding>(private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> T) : Fragment() {
    lateinit var binding: T

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = inflate(inflater, container, false)
        return binding.root
    }

    override fun onStop() {
        HandlerAction.HANDLER.removeCallbacksAndMessages(this)
        super.onStop()
    }
}
