/*
 * Uploads a video file in the background. Callers use the companion's upload, which puts the File
 * into an Intent extra and starts the service. onHandleIntent reads the File back and passes it to
 * OkHttpUtils. On success the JSON reply is parsed into UploadVideoResponse and its result is
 * shown as a toast; on error the message is only logged.
 */
package com.elvilia.kedou.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.elvilia.kedou.bean.UploadVideoResponse
import com.elvilia.kedou.constant.ApiConfig
import com.elvilia.kedou.utils.OkHttpUtils
import com.elvilia.kedou.utils.toast
import com.google.gson.Gson
import com.talvanix.supersend.utils.Logger
import java.io.File
import org.json.JSONObject

class UploadService : IntentService("UploadService") {


    override fun onHandleIntent(intent: Intent?) {
       if(intent==null){
           return
       }
        // The "file" extra must be present and be a File, or this cast throws; its key must match
        // the one written in upload.
        val file:File=intent.getSerializableExtra("file") as File
        executeUpload(file)
    }

    private fun executeUpload(file: File) {
        val json=  JSONObject()
        Logger.d("test", "上传视频 json:$json")
        // No extra parameters are sent (null), and the outcome arrives only through the callback
        // below.
        OkHttpUtils.getInstance().uploadFile(ApiConfig.requestUploadVideo,null, file,object : OkHttpUtils.HttpCallBack{
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "处理视频 上传视频 data:$data")
                val bean= Gson().fromJson(data.toString(),UploadVideoResponse::class.java)
                toast(
                        bean.result

                )
            }

            override fun onError(meg: String?) {
                Logger.d("test", "上传视频 meg:$meg")
            }
        })
    }

    companion object{
        fun upload(context: Context,file: File){
            val intent=Intent(context,UploadService::class.java)
            intent.putExtra("file",file)
            context.startService(intent)
        }
    }
}
