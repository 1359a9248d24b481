/*
 * Reads a JSON array from assets when data loads, parses it with Gson into PetData items and hands
 * the list to the adapter that initView attached to the list view.
 */
package com.dalnotra.uilla.image

import androidx.recyclerview.widget.RecyclerView
import app.location.util.StatusBarHelper
import com.dalnotra.uilla.sssf.BaseFragment
import com.google.gson.Gson
import com.mmll.ddddee.PetData
import com.qs.camera.shaoguang.R

/** The images tab: the pictures listed in assets/pets.json, each with its name. */
class TwoTabFragment : BaseFragment() {
    private val adapter = PetAdapter()

    override fun getLayoutId(): Int = R.layout.fragment_two_tab

    override fun initView() {
        StatusBarHelper.setTopPadding(requireActivity(), requireView().findViewById(R.id.rl_two_top))
        requireView().findViewById<RecyclerView>(R.id.rv_pets).adapter = adapter
    }

    override fun initData() {
        // Read on the calling thread; a missing asset or malformed JSON throws here, not in the
        // adapter.
        val json = requireContext().assets.open("pets.json").reader().use { it.readText() }
        adapter.setList(Gson().fromJson(json, Array<PetData>::class.java).toList())
    }
}
