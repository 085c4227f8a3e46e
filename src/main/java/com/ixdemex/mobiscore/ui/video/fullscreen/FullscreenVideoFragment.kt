/*
 * newInstance packs the url and a VideoKt type code into the arguments, and onViewCreated reads
 * them back to choose the view. The MP4 type plays in the VideoView with platform media controls;
 * any other type loads in the WebView with JavaScript on. Only the chosen view is made visible,
 * and the other keeps the visibility the layout gave it.
 */
package com.ixdemex.mobiscore.ui.video.fullscreen

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.MediaController
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.data.models.Videos.VideoKt

/** Plays a video over the whole screen: an MP4 in a VideoView, a Twitter or web video in a WebView. */
class FullscreenVideoFragment : Fragment(R.layout.fragment_fullscreen_video) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing url becomes an empty string rather than null.
        val url = requireArguments().getString(KEY_URL).orEmpty()
        // getInt gives 0 for a missing type, and that 0 is compared like any other code.
        if (requireArguments().getInt(KEY_TYPE) == VideoKt.VIDEO_TYPE_MP4) {
            val video = view.findViewById<VideoView>(R.id.fullscreen_video_vv)
            video.visibility = View.VISIBLE
            video.setMediaController(MediaController(requireContext()))
            video.setVideoURI(Uri.parse(url))
            // VideoView starts playback once the video is prepared, so start can be called right
            // after setting the uri.
            video.start()
        } else {
            val web = view.findViewById<WebView>(R.id.fullscreen_video_wv)
            web.visibility = View.VISIBLE
            web.settings.javaScriptEnabled = true
            web.loadUrl(url)
        }
    }

    /** Leaving the video leaves full screen. */
    override fun onDestroyView() {
        // The flag is cleared on the host activity's window, so the screen behind gets its status
        // bar back.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onDestroyView()
    }

    companion object {
        const val TAG = "fullscreen_video"
        private const val KEY_URL = "url"
        private const val KEY_TYPE = "type"

        /** type is one of the VideoKt VIDEO_TYPE_* codes. */
        @JvmStatic
        fun newInstance(url: String, type: Int) = FullscreenVideoFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_URL, url)
                putInt(KEY_TYPE, type)
            }
        }

        /** The back stack entry of the video, so that back returns to the screen. */
        @JvmStatic
        fun getStackTag() = "fullscreen_video_stack"
    }
}
