/*
 * Frame layout showing buyback account name, account number, phone and email. Each value sits in a
 * TitleTextView that is looked up once when the view is built. Every setter writes its value as
 * that view's content and makes the content bold.
 */
package app.transaction

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.FrameLayout
import com.eldarel.suntory.R
import com.eldarel.wallet.common.widget.TitleTextView

/**
 * Represent account info view in the BuyBack page
 */
class BuybackInfoView(context: Context): FrameLayout(context) {

    private var accountNameView: TitleTextView? = null
    private var accountNumberView: TitleTextView? = null
    private var phoneNumberView: TitleTextView? = null
    private var emailView: TitleTextView? = null

    init {
        initViews(context, null)
    }

    private fun initViews(context: Context, attrs: AttributeSet?) {
        // Inflating with this as root attaches the layout, so findViewById below searches it.
        inflate(getContext(), R.layout.layout_buyback_info, this)

        // Any id missing from the layout leaves its field null, and the matching setter then
        // throws at !!.
        accountNameView = findViewById(R.id.tvBuybackAccountName)
        accountNumberView = findViewById(R.id.tvBuybackAccountNumber)
        phoneNumberView = findViewById(R.id.tvBuybackPhoneNumber)
        emailView = findViewById(R.id.tvBuybackEmail)
    }

    fun setAccountName(name: String) {
        accountNameView!!.content = name
        // Bold is set on the content of each call, not on the title part of the view.
        accountNameView!!.contentStyle = Typeface.BOLD
    }

    fun setAccountNumber(number: String) {
        accountNumberView!!.content = number
        accountNumberView!!.contentStyle = Typeface.BOLD
    }

    fun setPhoneNumber(phone: String) {
        phoneNumberView!!.content = phone
        phoneNumberView!!.contentStyle = Typeface.BOLD
    }

    fun setEmail(email: String) {
        emailView!!.content = email
        emailView!!.contentStyle = Typeface.BOLD
    }

}
