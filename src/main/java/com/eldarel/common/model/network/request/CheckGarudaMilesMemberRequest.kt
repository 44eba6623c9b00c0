package com.eldarel.common.model.network.request

import kotlinx.serialization.Serializable

/** Looks up a Garuda Miles member by member number. */
@Serializable
class CheckGarudaMilesMemberRequest(val gaId: String)
