// Stand-in for the download library zlc.season.rxdownload4 (not served): a download's progress.
package zlc.season.rxdownload4

/** totalSize is -1 while the server has not told the length. */
data class Progress(val downloadSize: Long = 0, val totalSize: Long = -1)
