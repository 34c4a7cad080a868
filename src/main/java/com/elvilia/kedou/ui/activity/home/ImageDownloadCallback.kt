/*
 * Reports the progress of an image download to the user. When the download completes, the decoded
 * bitmap is added to the device's image store and a media-scanner broadcast is sent for the saved
 * file. Starting a download is only logged, and a failure shows a toast and is logged.
 */
package com.elvilia.kedou.ui.activity.home

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import cn.finalteam.okhttpfinal.FileDownloadCallback
import com.elvilia.kedou.utils.toast
import com.talvanix.supersend.utils.Logger
import java.io.File

class ImageDownloadCallback(private val fragment: Home3Fragment, private val saveFile: File) : FileDownloadCallback() {

    override fun onProgress(progress: Int, networkSpeed: Long) {
        super.onProgress(progress, networkSpeed)
    }

    override fun onStart() {
        super.onStart()
        Logger.d("Download", "开始下载")
    }

    override fun onDone() {
        super.onDone()
        toast(fragment, "下载成功")
        // Logs the size in bytes of the downloaded file.
        Logger.d("Download", "下载成功 " + saveFile.length())
        // Save the downloaded image to the gallery and let the media scanner pick it up
        MediaStore.Images.Media.insertImage(fragment.context?.getContentResolver(),
                BitmapFactory.decodeFile(saveFile.getAbsolutePath()), saveFile.getName(), null)
        // Asks the media scanner to index the file at its own path, separately from the copy
        // inserted into MediaStore above.
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val uri = Uri.fromFile(saveFile)
        intent.data = uri
        // If the fragment has no context, the safe call skips the broadcast.
        fragment.context?.sendBroadcast(intent)
    }

    override fun onFailure() {
        super.onFailure()
        toast(fragment, "下载失败")
        Logger.d("Download", "下载失败")
    }
}
