package com.dalvanix.framework.context

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View

/**
 * Base of the app's fragments: tells whether its view has been created and not yet destroyed, and
 * gives the attached context, activity and view as non-null values.
 */
open class BasicSupportFragment : Fragment() {

    private var created = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        created = true
    }

    override fun onDestroyView() {
        created = false
        super.onDestroyView()
    }

    fun isCreated(): Boolean = created

    /**
     * The context this fragment is attached to; throws when it is not attached.
     */
    fun requireContext(): Context = context ?: throw IllegalStateException("Fragment $this not attached to a context.")

    /**
     * The activity this fragment is attached to; throws when it is not attached.
     */
    fun requireActivity(): FragmentActivity = activity ?: throw IllegalStateException("Fragment $this not attached to an activity.")

    /**
     * The view made by onCreateView; throws before it exists or after it is destroyed.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
}
