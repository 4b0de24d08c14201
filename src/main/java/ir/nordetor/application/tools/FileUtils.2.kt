package ir.nordetor.application.tools

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

fun File.toPermittedFileUri(context: Context): Uri =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        FileProvider.getUriForFile(context, "ir.nordetor.bisimchi.provider", this)
    } else {
        Uri.fromFile(this)
    }
