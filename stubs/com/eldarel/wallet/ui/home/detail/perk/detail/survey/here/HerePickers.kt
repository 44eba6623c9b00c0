// Stand-ins for the survey's HERE map and place pickers (the HERE SDK and its map service can't be
// had here). Each opens empty and gives no answer by itself; a test answers for the user with the
// result the real picker returns: "result" (a map point "lat,lng"), "placeName" or
// "result_place_type".
package com.eldarel.wallet.ui.home.detail.perk.detail.survey.here

import androidx.appcompat.app.AppCompatActivity

class HereMapActivity : AppCompatActivity()

class HerePlaceNameActivity : AppCompatActivity()

class HerePlaceTypeActivity : AppCompatActivity()
