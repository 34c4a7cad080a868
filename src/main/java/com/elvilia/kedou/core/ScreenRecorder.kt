package com.elvilia.kedou.core

import android.hardware.display.VirtualDisplay
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.media.MediaRecorder
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.talvanix.supersend.utils.Logger
import java.io.File

/** 把虚拟屏幕(和麦克风)编码为 H.264/AAC 并写入 MP4 文件，全部工作在自己的线程上进行 */
class ScreenRecorder(
    private val video: VideoEncodeConfig,
    private val audio: AudioEncodeConfig?,
    private val display: VirtualDisplay?,
    private val dstPath: String
) {
    /**
     * Called on the recorder thread. onStop gets null after a normal finish and the exception
     * otherwise.
     */
    interface Callback {
        fun onStop(error: Throwable?)
        fun onStart()
        fun onRecording(presentationTimeUs: Long)
    }

    private var callback: Callback? = null
    private var thread: HandlerThread? = null
    private var handler: Handler? = null
    private var videoEncoder: MediaCodec? = null
    private var audioEncoder: MediaCodec? = null
    private var audioRecord: AudioRecord? = null
    private var surface: Surface? = null
    private var muxer: MediaMuxer? = null
    /**
     * Both tracks stay -1 until their encoder reports an output format. muxing turns true once
     * every active track has been added.
     */
    private var videoTrack = -1
    private var audioTrack = -1
    private var muxing = false
    private var stopped = false
    private val info = MediaCodec.BufferInfo()

    fun getSavedPath(): String = dstPath

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun start() {
        val t = HandlerThread("ScreenRecorder").apply { start() }
        val h = Handler(t.looper)
        thread = t
        handler = h
        // prepare and the first poll run on the recorder thread; poll then reschedules itself
        // every 10 ms.
        h.post { safely { prepare(); poll() } }
    }

    /** 结束录制，等文件写完再返回（调用方随后就要上传它） */
    fun quit() {
        // finish is queued behind any pending poll. join waits up to 3 s for release to quit the
        // thread, and returns after that even if the file is not done.
        handler?.post { safely(::finish) }
        thread?.join(3000)
    }

    private fun prepare() {
        muxer = MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        videoEncoder = createEncoder(video.codec, video.mimeType).apply {
            configure(video.toFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            surface = createInputSurface()
            // Must come after configure and before start. From here on, frames drawn on the
            // virtual display go straight into the encoder.
            display?.surface = surface
            start()
        }
        audio?.let { a ->
            audioEncoder = createEncoder(a.codec, a.mimeType).apply {
                configure(a.toFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
                start()
            }
            // Any channelCount other than 2 records mono.
            val channel = if (a.channelCount == 2) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO
            val size = AudioRecord.getMinBufferSize(a.sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT)
            // Twice the minimum buffer size gives room for samples that pile up between the 10 ms
            // polls.
            audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, a.sampleRate, channel,
                AudioFormat.ENCODING_PCM_16BIT, size * 2).apply { startRecording() }
        }
        Logger.d("test", "录屏开始: $dstPath")
    }

    /**
     * Falls back to the default encoder for the mime type when the named codec cannot be created.
     */
    private fun createEncoder(name: String, type: String): MediaCodec = try {
        MediaCodec.createByCodecName(name)
    } catch (e: Exception) {
        MediaCodec.createEncoderByType(type)
    }

    private fun poll() {
        // Once release has set stopped, no further poll is scheduled.
        if (stopped) return
        feedAudio()
        drain(videoEncoder!!, true)
        audioEncoder?.let { drain(it, false) }
        handler?.postDelayed({ safely(::poll) }, 10)
    }

    /** 把麦克风里已有的 PCM 数据(不阻塞)送进音频编码器 */
    private fun feedAudio() {
        val codec = audioEncoder ?: return
        val index = codec.dequeueInputBuffer(0)
        if (index < 0) return
        val buffer = codec.getInputBuffer(index)!!
        // A non-blocking read may return 0 or a negative error code. maxOf queues an empty buffer
        // instead of failing; timestamps are wall-clock microseconds.
        val read = audioRecord!!.read(buffer, buffer.remaining(), AudioRecord.READ_NON_BLOCKING)
        codec.queueInputBuffer(index, 0, maxOf(read, 0), System.nanoTime() / 1000, 0)
    }

    /** 取出编码器已有的输出写入混合器；两路格式都确定之前，已有格式的一路先不取。返回是否已到流末尾 */
    private fun drain(codec: MediaCodec, isVideo: Boolean): Boolean {
        while (true) {
            val track = if (isVideo) videoTrack else audioTrack
            // A track that already has its format stops draining until the muxer starts. Its
            // samples stay in the encoder instead of being released unwritten.
            if (track >= 0 && !muxing) return false
            val index = codec.dequeueOutputBuffer(info, 0)
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                addTrack(codec.outputFormat, isVideo)
                continue
            }
            if (index < 0) return false
            // Codec config buffers are skipped, because the format given to addTrack already
            // carries that data.
            if (muxing && info.size > 0 && (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                muxer!!.writeSampleData(track, codec.getOutputBuffer(index)!!, info)
                if (isVideo) callback?.onRecording(info.presentationTimeUs)
            }
            codec.releaseOutputBuffer(index, false)
            if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return true
        }
    }

    private fun addTrack(format: MediaFormat, isVideo: Boolean) {
        val m = muxer!!
        if (isVideo) videoTrack = m.addTrack(format) else audioTrack = m.addTrack(format)
        // The muxer starts only when video, and audio if there is an audio encoder, both have
        // tracks, since addTrack is not allowed after start.
        if (videoTrack >= 0 && (audioEncoder == null || audioTrack >= 0)) {
            m.start()
            muxing = true
            callback?.onStart()
        }
    }

    private fun finish() {
        // Video input is a surface, so end of stream is signalled on the encoder. Audio needs an
        // empty input buffer flagged end of stream, waiting up to 100 ms for one.
        videoEncoder?.signalEndOfInputStream()
        audioEncoder?.let {
            val index = it.dequeueInputBuffer(100_000)
            if (index >= 0) it.queueInputBuffer(index, 0, 0, System.nanoTime() / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        }
        var videoDone = false
        var audioDone = audioEncoder == null
        // At most 100 rounds of about 10 ms each, so roughly 1 s, before the muxer is stopped
        // anyway.
        var tries = 100
        while (muxing && !(videoDone && audioDone) && tries-- > 0) {
            if (!videoDone) videoDone = drain(videoEncoder!!, true)
            if (!audioDone) audioDone = drain(audioEncoder!!, false)
            Thread.sleep(10)
        }
        // If the muxer never started, this throws, so safely deletes the file and reports the
        // error.
        check(muxing) { "没有录制到任何画面" }
        muxer!!.stop()
        release()
        Logger.d("test", "录屏结束: $dstPath")
        callback?.onStop(null)
    }

    private fun safely(block: () -> Unit) {
        // After release, all queued work is dropped.
        if (stopped) return
        try {
            block()
        } catch (e: Exception) {
            Logger.e("test", "录屏出错: $e")
            // On any failure, resources are released first and then the partial file is deleted.
            release()
            File(dstPath).delete()
            callback?.onStop(e)
        }
    }

    private fun release() {
        // Each step is wrapped on its own, so one failure does not skip the rest. The display
        // surface is detached before the encoder that owns it is stopped.
        stopped = true
        listOf(
            { display?.surface = null }, { audioRecord?.stop() }, { audioRecord?.release() },
            { videoEncoder?.stop() }, { videoEncoder?.release() }, { surface?.release() },
            { audioEncoder?.stop() }, { audioEncoder?.release() }, { muxer?.release() }
        ).forEach { runCatching(it) }
        // Ends the thread, which lets the join in quit return.
        thread?.quitSafely()
    }
}
