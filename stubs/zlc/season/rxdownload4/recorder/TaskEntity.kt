// Stand-in for the download library zlc.season.rxdownload4 (not served): the recorded task row
// and the Room converter of its status (column "actual").
package zlc.season.rxdownload4.recorder

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import zlc.season.rxdownload4.Progress
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Downloading
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.manager.Normal
import zlc.season.rxdownload4.manager.Paused
import zlc.season.rxdownload4.manager.Pending
import zlc.season.rxdownload4.manager.Status
import zlc.season.rxdownload4.task.Task

@Entity
data class TaskEntity(
    @PrimaryKey val id: Int,
    @Embedded val task: Task,
    @ColumnInfo(name = "actual") val status: Status,
    @Embedded val progress: Progress,
    val extraInfo: String = ""
) {
    init {
        status.progress = progress
    }
}

class StatusConverter {
    @TypeConverter
    fun fromStatus(status: Status): String = when (status) {
        is Normal -> "Normal"
        is Pending -> "Pending"
        is Downloading -> "Downloading"
        is Paused -> "Paused"
        is Completed -> "Completed"
        is Failed -> "Failed"
    }

    @TypeConverter
    fun toStatus(name: String): Status = when (name) {
        "Pending" -> Pending()
        "Downloading" -> Downloading()
        "Paused" -> Paused()
        "Completed" -> Completed()
        "Failed" -> Failed()
        else -> Normal()
    }
}
