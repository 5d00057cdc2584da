/*
 * Guesses a file's MIME type from its path's extension, giving null when the extension is missing
 * or unknown.
 */
package com.ralbetra.browser.ext

import android.webkit.MimeTypeMap
import java.io.File

val File.mimeType: String?
	get() = MimeTypeMap.getFileExtensionFromUrl(absolutePath).let {
		if (it != null) MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) else null
	}
