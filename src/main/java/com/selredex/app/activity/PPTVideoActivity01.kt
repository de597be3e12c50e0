/*
 * Builds a VideoView in code as the whole screen and attaches a MediaController for play, pause
 * and seek. It streams Constant.picUrl joined with the "id" extra and starts playback at once
 * without waiting for buffering.
 */
package com.selredex.app.activity

import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.selredex.config.net.Constant

/** Plays the lesson video whose path (under Constant.picUrl) is the "id" extra. */
class PPTVideoActivity01 : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val video = VideoView(this)
        setContentView(video)
        video.setMediaController(MediaController(this))
        video.setVideoPath(Constant.picUrl + intent.getStringExtra("id"))
        video.start()
    }
}
