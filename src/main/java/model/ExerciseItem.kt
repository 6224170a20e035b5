package model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** One exercise of a session, as the session's JSON list carries it (duration in seconds). */
data class ExerciseItem(
    val title: String? = null,
    val desc: String? = null,
    val loop: Int = 0,
    val duration: Long = 0L,
    val video: String? = null
) {
    companion object {
        fun fromJson(json: String?): List<ExerciseItem> =
            Gson().fromJson(json, object : TypeToken<List<ExerciseItem>>() {}.type)

        fun toJson(items: List<ExerciseItem>?): String = Gson().toJson(items)
    }
}
