// Stand-in for the download library zlc.season.rxdownload4 (not served): a download task.
package zlc.season.rxdownload4.task

import android.os.Environment
import android.webkit.URLUtil
import java.io.File

/** One task per url: equality and hashCode (the row id) follow the url only. */
class Task(
    val url: String,
    val saveName: String = URLUtil.guessFileName(url, null, null),
    val savePath: String =
        File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).path
) {
    override fun equals(other: Any?) = other is Task && other.url == url

    override fun hashCode() = url.hashCode()
}
