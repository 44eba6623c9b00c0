package converter

import androidx.room.TypeConverter
import com.eldarel.common.model.network.response.WalletResponse
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Room type converter that stores nested server objects as JSON text.
 */
class JsonConverter {
    private val json = Json { ignoreUnknownKeys = true }

    @TypeConverter
    fun fromEgiftList(list: List<WalletResponse.EgiftList>?): String? =
        list?.let { json.encodeToString(ListSerializer(WalletResponse.EgiftList.serializer()), it) }
}
