package com.elvilia.kedou.core

import android.media.MediaCodecInfo
import android.media.MediaFormat

class VideoEncodeConfig(
    val width: Int,
    val height: Int,
    private val bitrate: Int,
    private val framerate: Int,
    private val iframe: Int,
    val codec: String,
    val mimeType: String,
    private val profileLevel: MediaCodecInfo.CodecProfileLevel?
) {
    fun toFormat(): MediaFormat = MediaFormat.createVideoFormat(mimeType, width, height).apply {
        // Surface color format, because input comes from createInputSurface rather than from
        // buffers.
        setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
        setInteger(MediaFormat.KEY_FRAME_RATE, framerate)
        // iframe is in seconds, as KEY_I_FRAME_INTERVAL expects.
        setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframe)
        // Profile and level are only set when given; otherwise the encoder picks its own.
        profileLevel?.let {
            setInteger(MediaFormat.KEY_PROFILE, it.profile)
            setInteger(MediaFormat.KEY_LEVEL, it.level)
        }
    }

    override fun toString() = "VideoEncodeConfig(${width}x$height, bitrate=$bitrate, framerate=$framerate, " +
        "iframe=$iframe, codec=$codec, mimeType=$mimeType, profileLevel=${profileLevel?.let { "${it.profile}/${it.level}" }})"
}
