package com.elvilia.kedou.core

import android.media.MediaFormat

class AudioEncodeConfig(
    val codec: String,
    val mimeType: String,
    private val bitrate: Int,
    val sampleRate: Int,
    val channelCount: Int,
    private val profile: Int
) {
    /**
     * profile goes into KEY_AAC_PROFILE, so it only has meaning for AAC. codec is not used here;
     * the recorder uses it to pick an encoder.
     */
    fun toFormat(): MediaFormat = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount).apply {
        setInteger(MediaFormat.KEY_AAC_PROFILE, profile)
        setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
    }

    override fun toString() = "AudioEncodeConfig(codec=$codec, mimeType=$mimeType, bitrate=$bitrate, " +
        "sampleRate=$sampleRate, channelCount=$channelCount, profile=$profile)"
}
