/*
 * Collects a star rating and an optional comment for a transaction and passes them to a
 * RatingListener on submit. Both constructors inflate the layout and wire up the rating bar and
 * the submit button. A rating change reveals the comment area, sets a title and a follow-up
 * question for the star count, and enables submit. setRating chooses between an editable state for
 * an unrated value and a read-only indicator state, in which the question, comment and button are
 * hidden.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.eldarel.suntory.R
import com.willy.ratingbar.BaseRatingBar
import app.binding.LayoutTransactionRatingBinding

class LayoutTransactionRating : LinearLayout {
    
    private val binding: LayoutTransactionRatingBinding
    /**
     * The listener is read at click time, so it may be set after construction. While it is null,
     * submitting calls nothing.
     */
    var listener: RatingListener? = null
    
    constructor(context: Context) : super(context) {
        binding = LayoutTransactionRatingBinding.inflate(LayoutInflater.from(context), this, true)
        bindListeners()
    }
    
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        binding = LayoutTransactionRatingBinding.inflate(LayoutInflater.from(context), this, true)
        bindListeners()
    }
    
    private fun bindListeners() {
        binding.ratingBar.setOnRatingChangeListener { ratingBar, rating, fromUser -> 
            onRatingChanged(binding, ratingBar, rating, fromUser)
        }
        
        // Submit stays disabled until onRatingChanged sees a whole-star count from 1 to 5.
        binding.btnSubmit.isEnabled = false
        binding.btnSubmit.setOnClickListener { view -> onSubmitClick(binding, this, view) }
    }
    
    private fun onRatingChanged(binding: LayoutTransactionRatingBinding, ratingBar: BaseRatingBar, rating: Float, fromUser: Boolean) {
        // A GONE question view is taken as the sign that the comment area is hidden, so the first
        // change reveals all three views.
        if (binding.tvRatingQuestion.visibility == GONE) {
            binding.btnSubmit.visibility = VISIBLE
            binding.etComment.visibility = VISIBLE
            binding.tvRatingQuestion.visibility = VISIBLE
        }
        
        // The rating is truncated, e.g. 4.5 counts as 4 (good). A value like 0.5 becomes 0, which
        // falls to the else branch, disables submit and returns before the enable below.
        when(rating.toInt()) {
            1 -> {
                binding.tvRatingTitle.setText(R.string.rating_very_bad)
                binding.tvRatingQuestion.setText(R.string.rating_what_went_wrong)
            }
            2 -> {
                binding.tvRatingTitle.setText(R.string.rating_bad)
                binding.tvRatingQuestion.setText(R.string.rating_how_can_we_improve)
            }
            3 -> {
                binding.tvRatingTitle.setText(R.string.rating_average)
                binding.tvRatingQuestion.setText(R.string.rating_how_can_we_improve)
            }
            4 -> {
                binding.tvRatingTitle.setText(R.string.rating_good)
                binding.tvRatingQuestion.setText(R.string.rating_what_did_like)
            }
            5 -> {
                binding.tvRatingTitle.setText(R.string.rating_very_good)
                binding.tvRatingQuestion.setText(R.string.rating_what_did_like)
            }
            else -> {
                binding.btnSubmit.isEnabled = false
                return
            }
        }
        binding.btnSubmit.isEnabled = true
    }
    
    private fun onSubmitClick(binding: LayoutTransactionRatingBinding, rating: LayoutTransactionRating, view: View) {
        val comment = binding.etComment.text.toString()
        // A blank comment, such as only spaces, is sent as null. Any other comment is sent
        // untrimmed.
        rating.listener?.onSubmit(binding.ratingBar.rating, if (comment.isBlank()) {
            null
        } else {
            comment
        })
    }
    
    private fun setSubmitVisibility(i: Int) {
        binding.btnSubmit.visibility = i
        binding.tvRatingQuestion.visibility = i
        binding.etComment.visibility = i
    }
    
    fun setIndicatorMode() {
        binding.ratingBar.setIsIndicator(true)
        setSubmitVisibility(GONE)
    }
    
    fun setInteractiveMode() {
        binding.ratingBar.setIsIndicator(false)
        setSubmitVisibility(VISIBLE)
    }
    
    fun setRating(float: Float) {
        binding.ratingBar.rating = float
        // Because of truncation, any value below 1, e.g. 0.7, counts as unrated and leaves the bar
        // editable.
        if (float.toInt() == 0)
            setInteractiveMode()
        else
            setIndicatorMode()
    }
    
    interface RatingListener {
        fun onSubmit(rating: Float, text: String?)
    }
}
