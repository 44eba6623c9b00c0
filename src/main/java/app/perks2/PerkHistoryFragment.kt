/*
 * Lists a perk's survey answers with their review status. A tap opens a status screen for that
 * answer and logs an analytics event. The perk is read from the "perk" argument set by
 * newInstance. onViewCreated builds an anonymous SurveyAnswerAdapter subclass that supplies the
 * click behavior. Each view holder forwards its row's clicks, looked up by adapter position, to
 * those abstract callbacks.
 */
package app.perks2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.FragmentPerksHistoryBinding
import app.binding.RowItemHistoryPerksBinding
import app.common.ui.AnalyticsTracker
import app.common.ui.AnswerFormatter.formatStatus
import app.common.ui.AnswerFormatter.formatTitle
import viewbinding.viewBinding
import com.eldarel.common.model.network.response.PerkResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment

class PerkHistoryFragment : BaseFragment(R.layout.fragment_perks_history) {
    
    private val binding by viewBinding(FragmentPerksHistoryBinding::bind)
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val fragmentBinding = binding
        super.onViewCreated(view, savedInstanceState)
        
        // The !! throws if the argument is absent, so this fragment must be created through
        // newInstance or given a perk under the same key.
        val perk = requireArguments().getParcelable<PerkResponse>("perk")!!

        // With no activity available, the method returns before any adapter is set, leaving the
        // list empty.
        val activity = activityOrNull ?: return
        
        // A null answer list becomes an empty one, so the adapter reports zero rows instead of
        // failing.
        val onClickListener = object : SurveyAnswerAdapter(perk.surveyAnswers ?: listOf()) {
            override fun onItemClick(position: Int, model: PerkResponse.SurveyAnswer) {
                // The tapped answer is passed to the destination under the "SurveyAnswer" key.
                navigate(
                    R.id.action_perkDetailFragment_to_perksDetailStatusFragment,
                    bundleOf("SurveyAnswer" to model)
                )

                // The event carries the perk's parameters, not the tapped answer's.
                val bundle = AnalyticsTracker.TrackingEvent.perkParams(perk)
                AnalyticsTracker.getInstance().logEvent(eventName = "History Perks Answer", params = bundle)
            }
            
            // A long press does nothing here, but it is still consumed because onLongClick returns
            // true.
            override fun onItemLongClick(position: Int, model: PerkResponse.SurveyAnswer) {
            
            }
        }
        
        fragmentBinding.recyclerView.layoutManager = LinearLayoutManager(activity)
        fragmentBinding.recyclerView.adapter = onClickListener
        // Nested scrolling is off, so the list does not send nested scroll events to a scrolling
        // parent.
        fragmentBinding.recyclerView.isNestedScrollingEnabled = false
    }
    
    companion object {
        fun newInstance(perk: PerkResponse) : PerkHistoryFragment {
            return PerkHistoryFragment().apply {
                arguments = bundleOf("perk" to perk)
            }
        }
    }
    
    /**
     * Row data is fixed when the adapter is constructed, and subclasses decide what a click or
     * long click does.
     */
    abstract class SurveyAnswerAdapter(private val mDataSet: List<PerkResponse.SurveyAnswer>) : RecyclerView.Adapter<SurveyAnswerAdapter.SurveyAnswerViewHolder>() {
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurveyAnswerViewHolder {
            return SurveyAnswerViewHolder(parent)
        }
        
        override fun onBindViewHolder(viewHolder: SurveyAnswerViewHolder, position: Int) {
            // The under-review branch changes the text color and description, which the other
            // branches never reset; holders that are not recycled cannot carry those changes into
            // another row.
            viewHolder.setIsRecyclable(false)
    
            val model = mDataSet[position]
    
            with(viewHolder.binding) {
                val context = root.context
        
                // A null question or status leaves that text view empty.
                title.text = model.question?.let { formatTitle(it) }
                description.text = model.description
                status.text = model.status?.let { formatStatus(it) }
        
                // Status matching ignores case, and a null status compares unequal to both values.
                // For example, "APPROVED" gets green and "Rejected" gets red, while null or
                // "pending" falls to the under-review branch.
                if (model.status.equals("approved", true)) {
                    status.setBackgroundColor(ContextCompat.getColor(context, R.color.lightGreenAppColor))
                } else if (model.status.equals("rejected", true)) {
                    status.setBackgroundColor(ContextCompat.getColor(context, R.color.red))
                } else {
                    // This replaces both the description and the formatted status set just above.
                    description.setText(context.getString(R.string.reviewing_perks))
                    status.text = context.resources.getString(R.string.label_under_review)
                    status.setTextColor(ContextCompat.getColor(context, R.color.black))
                    status.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent))
                }
            }
        }
        
        override fun getItemCount(): Int {
            return mDataSet.size
        }
        
        abstract fun onItemClick(position: Int, model: PerkResponse.SurveyAnswer)
        
        abstract fun onItemLongClick(position: Int, model: PerkResponse.SurveyAnswer)
        
        /**
         * Declared inner so click handling can reach the adapter's data set and abstract
         * callbacks.
         */
        inner class SurveyAnswerViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_item_history_perks, parent, false)
        ), View.OnClickListener, View.OnLongClickListener {
    
            val binding = RowItemHistoryPerksBinding.bind(itemView)
        
            init {
                binding.root.setOnLongClickListener(this)
                binding.root.setOnClickListener(this)
            }
        
            override fun onClick(v: View) {
                // The position is read when the click happens, so it reflects where the row sits
                // at that moment.
                onItemClick(adapterPosition, mDataSet[adapterPosition])
            }
        
            override fun onLongClick(v: View): Boolean {
                onItemLongClick(adapterPosition, mDataSet[adapterPosition])
                // Returning true consumes the long press, so the ordinary click is not fired as
                // well.
                return true
            }
        
        }
        
    }
    
}
