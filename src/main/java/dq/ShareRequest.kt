package dq

/** What to share (a franchisee's message, link and image) and where to. */
class ShareRequest(val id: Int, val message: String?, val link: String?, val target: ShareTarget, val imageUrl: String?) {
    enum class ShareTarget { FB, LINE, MESSENGER, LINKEDIN, COPYLINK, MORE, WHATSAPP }
}
