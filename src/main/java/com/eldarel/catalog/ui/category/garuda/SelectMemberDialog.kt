/*
 * Shows the members held by the activity-scoped GarudaDetailViewModel, marks the current
 * selection, and lets the user pick a member, remove one or switch to manual miles input. The view
 * model's members and selectedMember LiveData feed MemberAdapter through submit. Tapping a row
 * with a gaId calls fetch, and a successful result goes to decode, whose state decides whether to
 * drop the member, show an error, or store the decoded member as the selection and close. Removal
 * and selection are written only to the view model, and the adapter's list changes only when
 * submit runs again from the observers.
 */
package com.eldarel.catalog.ui.category.garuda

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.catalog.CatalogIds
import com.eldarel.catalog.datasource.db.entity.Member
import com.eldarel.suntory.catalog.R
import app.common.ui.LoadingDialogBuilder
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.show
import app.common.ui.showFragmentMessage
import app.wallet.api.Resource
import com.eldarel.wallet.base.navigateIfNotCurrent

class SelectMemberDialog: DialogFragment() {

    /**
     * Built on first use, because requireContext throws if the fragment is not yet attached.
     */
    val loader by lazy {
        LoadingDialogBuilder().build(requireContext())
    }
    /**
     * Scoped to the activity, so this dialog reads and writes the same members and selectedMember
     * as any other fragment of that activity using this view model.
     */
    val viewModel by viewModels<GarudaDetailViewModel>(ownerProducer = { requireActivity() })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.dialog_select_member, container, false)
        // The size is set on resume, once the dialog window exists: full screen width, with height
        // following the content.
        lifecycleScope.launchWhenResumed {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        val linearLayoutManager = LinearLayoutManager(view.context)
        val dividerItemDecoration = DividerItemDecoration(
            view.context,
            linearLayoutManager.orientation
        ).apply {
            // The !! makes a missing divider drawable throw here rather than draw no divider.
            setDrawable(ContextCompat.getDrawable(view.context, com.eldarel.suntory.R.drawable.divider)!!)
        }

        view.findViewById<RecyclerView>(CatalogIds.rvMembers).apply {
            layoutManager = linearLayoutManager
            addItemDecoration(dividerItemDecoration)
        }

        val adapter = MemberAdapter()
        view.findViewById<RecyclerView>(CatalogIds.rvMembers).apply {
            this.adapter = adapter
        }

        view.findViewById<Button>(CatalogIds.btnInputMiles).setOnClickListener {
            findNavController().navigateIfNotCurrent(R.id.action_selectMemberDialog_to_garudaMilesInput)
        }

        view.findViewById<Button>(CatalogIds.btnClose).setOnClickListener {
            findNavController().navigateUp()
        }

        // An empty list pops the back stack up to and including garudaDetailFragment, which closes
        // this dialog together with the detail screen.
        viewModel.members.observe(viewLifecycleOwner) { members ->
            if (members != null) {
                if (members.isEmpty()) {
                    findNavController().popBackStack(R.id.garudaDetailFragment, true)
                }

                // Rows appear only once a selected member exists, so a non-null list stays hidden
                // while selectedMember is null. This observer is registered inside the members
                // callback and captures the list from that emission.
                viewModel.selectedMember.observe(viewLifecycleOwner) { selectedMember ->
                    if (selectedMember != null) {
                        adapter.submit(members, selectedMember)
                    }
                }
            }
        }

        return view
    }

    /**
     * Keeps a snapshot of the list and the selection, and submit replaces both and redraws every
     * row with notifyDataSetChanged, without diffing.
     */
    private inner class MemberAdapter:
        RecyclerView.Adapter<MemberAdapter.MemberViewHolder>() {

        private var members: List<Member> = emptyList()
        private var selectedMember: Member? = null

        fun submit(members: List<Member>, selectedMember: Member) {
            this.members = members
            this.selectedMember = selectedMember
            notifyDataSetChanged()
        }

        inner class MemberViewHolder(parent: ViewGroup):
                RecyclerView.ViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.row_item_garuda_member,
                        parent,
                        false
                    )
                ) {

            /**
             * Each view state is set in both branches because holders are recycled, otherwise one
             * row's check mark or inactive styling would carry over to another member.
             */
            fun bind(member: Member, isSelected: Boolean) {

                if (isSelected)
                    itemView.findViewById<ImageView>(CatalogIds.ivSelected).show()
                else
                    itemView.findViewById<ImageView>(CatalogIds.ivSelected).hide()

                itemView.findViewById<TextView>(CatalogIds.tvName).text = member.name
                itemView.findViewById<TextView>(CatalogIds.tvGaId).text = "GA ID. ${member.gaId}"

                // Only the exact status "INACTIVE" greys the texts and shows the label, and any
                // other value counts as active. Inactive rows still react to taps.
                if (member.status == "INACTIVE") {
                    itemView.findViewById<TextView>(CatalogIds.tvName).isEnabled = false
                    itemView.findViewById<TextView>(CatalogIds.tvGaId).isEnabled = false
                    itemView.findViewById<TextView>(CatalogIds.tvInActive).show()

                } else {
                    itemView.findViewById<TextView>(CatalogIds.tvName).isEnabled = true
                    itemView.findViewById<TextView>(CatalogIds.tvGaId).isEnabled = true
                    itemView.findViewById<TextView>(CatalogIds.tvInActive).hide()
                }

                itemView.setOnClickListener {
                    // A member whose gaId is null ignores taps.
                    member.gaId?.let { gaId ->
                        if (member == viewModel.selectedMember.value) {
                            findNavController().navigateUp()
                            return@setOnClickListener
                        }
                        // Each tap starts a new fetch and observes it for the view's lifetime.
                        // Loading shows the loader, and every other state hides it.
                        viewModel.fetch(gaId).observe(viewLifecycleOwner) { res ->
                            if (res is Resource.Loading) {
                                loader?.show()
                            } else {
                                loader?.hide()
                            }

                            if (res is Resource.ResourceSuccess) {
                                // decode reports through a callback. NotFound drops the member and
                                // shows a message, Error prints the throwable and appends its
                                // message to the generic text, and Success makes the decoded
                                // member the selection and closes. Any other state does nothing.
                                viewModel.decode(res.data) { state ->
                                    when(state) {
                                        GarudaDetailViewModel.DecodeState.NotFound -> {
                                            viewModel.removeMember(member)
                                            showFragmentMessage(
                                                getString(com.eldarel.suntory.R.string.error_garuda_miles_member_not_found)
                                            )
                                        }
                                        is GarudaDetailViewModel.DecodeState.Error -> {
                                            state.throwable.printStackTrace()
                                            showFragmentMessage(
                                                getString(com.eldarel.suntory.R.string.something_went_wrong) + "\nreason: ${state.throwable.message}"
                                            )
                                        }
                                        is GarudaDetailViewModel.DecodeState.Success -> {
                                            viewModel.selectedMember.value = state.member
                                            findNavController().navigateUp()
                                        }
                                        else -> {}
                                    }
                                }
                            } else {
                                // Every non-success, non-null result, Loading included, is passed
                                // to the shared generic state handler.
                                res?.let { handleFragmentGenericState(it) }
                            }
                        }
                    }
                }

                // The adapter is not touched here, so the row stays on screen until submit is
                // called with an updated list.
                itemView.findViewById<ImageView>(CatalogIds.ivRemove).setOnClickListener {
                    viewModel.removeMember(member)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
            return MemberViewHolder(parent)
        }

        override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
            val member = members[position]
            // The check mark is placed by comparing with ==, so it depends on how Member defines
            // equality. A decoded member that is not equal to its list entry is not marked.
            holder.bind(member, member == selectedMember)
        }

        override fun getItemCount(): Int {
            return members.size
        }
    }

}
