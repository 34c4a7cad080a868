package com.elvilia.kedou.utils

import android.graphics.Bitmap
import android.os.Environment
import com.talvanix.supersend.utils.Logger
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object BitmapUtil {
    /** 把截图保存为 Pictures/Screenshots/Screenshot-日期.png */
    fun saveBitmap(bitmap: Bitmap): File {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots")
        dir.mkdirs()
        val file = File(dir, "Screenshot-${SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())}.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        Logger.d("test", "截图已保存: $file")
        return file
    }
}
