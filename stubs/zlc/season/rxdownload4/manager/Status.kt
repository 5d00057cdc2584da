// Stand-in for the download library zlc.season.rxdownload4 (not served): a task's status kinds.
package zlc.season.rxdownload4.manager

import zlc.season.rxdownload4.Progress

sealed class Status {
    var progress = Progress()
}

/** Not started (or deleted) in this process. */
class Normal : Status()

class Pending : Status()

class Downloading : Status()

class Paused : Status()

class Completed : Status()

class Failed : Status()
