/*
 * Shows a full-screen dialog for a locked account that lets the user close it, open a chat with
 * the support number, or call support. The call button goes through a CALL_PHONE check: if the
 * permission is already held, requestCallPermission dials at once. Otherwise it asks through
 * EasyPermissions, and onRequestPermissionsResult forwards the system answer so that
 * EasyPermissions calls back onPermissionsGranted, which dials, or onPermissionsDenied.
 */
package app.ui.fragments

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import viewbinding.viewBinding
import app.common.ui.shareWhatsApp
import com.eldarel.suntory.R
import app.binding.FragmentLockedUserBinding
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Dialog shown when the user account is locked. Provides contact and support options.
 */
class LockedUserFragment : DialogFragment(), EasyPermissions.PermissionCallbacks {
    /**
     * binding reads through this delegate, which binds FragmentLockedUserBinding to the fragment's
     * view, so binding is used only after onCreateView has returned a view.
     */
    private val bindingDelegate = viewBinding(FragmentLockedUserBinding::bind)
    private val binding: FragmentLockedUserBinding by bindingDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only before the dialog is created, so it runs here rather than
        // once the view exists.
        setStyle(STYLE_NORMAL, R.style.AppTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_locked_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.closeButton.setOnClickListener { dismiss() }
        // If the fragment is no longer attached to an activity, the tap does nothing.
        binding.chatButton.setOnClickListener { activity?.shareWhatsApp(CS_NUMBER) }
        binding.callButton.setOnClickListener { requestCallPermission() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without this forwarding EasyPermissions never calls onPermissionsGranted, so granting
        // the permission from the system prompt would not lead to a call.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun requestCallPermission() {
        val perms = arrayOf(Manifest.permission.CALL_PHONE)
        if (EasyPermissions.hasPermissions(requireContext(), *perms)) {
            dialSupportLine()
        } else {
            // The request is made only while an activity is attached; when detached, the tap is
            // ignored.
            activity?.let {
                // The rationale joins the title and description strings with a newline, and
                // RC_CALL_PERM comes back as requestCode in the callbacks.
                EasyPermissions.requestPermissions(
                    this,
                    "${getString(R.string.permission_title_contact)}\n${getString(R.string.permission_desc_contact)}",
                    RC_CALL_PERM,
                    *perms
                )
            }
        }
    }

    private fun dialSupportLine() {
        try {
            // ACTION_CALL places the call without the dialer's confirmation, which is why
            // CALL_PHONE is needed; any exception, such as a missing handler, is only printed and
            // the dialog stays open.
            startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:0000000")))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // A plain denial does nothing, so the user can tap call and be asked again; only a
        // permanent denial opens the app settings screen, where the permission can still be
        // granted.
        if (EasyPermissions.somePermissionPermanentlyDenied(requireActivity(), perms)) {
            AppSettingsDialog.Builder(requireActivity()).build().show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // This fragment requests only RC_CALL_PERM, so the request code is not checked before
        // dialling.
        dialSupportLine()
    }

    companion object {
        private const val CS_NUMBER = "+6280000000000"
        private const val RC_CALL_PERM = 1
    }
}
