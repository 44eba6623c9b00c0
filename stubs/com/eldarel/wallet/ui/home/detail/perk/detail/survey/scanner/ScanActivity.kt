// Stand-in for the survey's QR scanner screen (the camera is a device). It opens empty and scans
// nothing by itself; a test answers for the user with the scanned text as the result's "type".
package com.eldarel.wallet.ui.home.detail.perk.detail.survey.scanner

import androidx.appcompat.app.AppCompatActivity

class ScanActivity : AppCompatActivity()
