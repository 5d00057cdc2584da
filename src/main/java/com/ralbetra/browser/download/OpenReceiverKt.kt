package com.ralbetra.browser.download

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.ralbetra.browser.ext.mimeType
import java.io.File

fun File.open(context: Context) {
    // Authority must match the provider declared as the package name plus ".provider".
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", this)
    val openFile = Intent(Intent.ACTION_VIEW)
    openFile.setDataAndType(uri, mimeType)
    // Needed because a receiver's context is not an Activity.
    openFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    try {
        context.startActivity(openFile)
    } catch (e: Exception){
    }
}
