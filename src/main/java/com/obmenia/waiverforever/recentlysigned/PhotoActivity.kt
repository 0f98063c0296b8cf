/*
 * Shows a full-screen, swipeable gallery of images handed over through the launching intent. The
 * companion start method packs the image list and a starting index as extras. onCreate reads them
 * into the activity's fields before building the pager, so the list is filled before the adapter
 * counts it. Each page creates a zoomable PhotoView, loads its image with Glide and closes the
 * activity on a tap. The pager removes pages from the container when it discards them.
 */
package com.obmenia.waiverforever.recentlysigned

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import androidx.viewpager.widget.PagerAdapter
import app.binding.ActivityScanPhotoBinding
import com.obmenia.waiverforever.app.BaseActivity
import com.obmenia.waiverforever.utils.ActivityLauncher
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.chrisbanes.photoview.PhotoView
import java.util.ArrayList
import com.bumptech.glide.load.model.GlideUrl as CacheKeyModel

class PhotoActivity : BaseActivity() {

    private val images: MutableList<ImageUrl> = mutableListOf()
    private var initialIndex: Int = 0

    private lateinit var binding: ActivityScanPhotoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScanPhotoBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        // The extra must be present, because a null result fails the cast to a non-null list;
        // start always supplies it.
        images.addAll(intent.getSerializableExtra("images") as MutableList<ImageUrl>)
        initialIndex = intent.getIntExtra("index", 0)
        setupPager()
    }

    private fun setupPager() {
        binding.flClose.setOnClickListener { finish() }

        binding.viewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = images.size
            // Each page is keyed by its view itself, since instantiateItem returns the same
            // PhotoView it adds to the container.
            override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val photoView = PhotoView(container.context)
                photoView.setOnViewTapListener { _, _, _ -> finish() }
                container.addView(
                    photoView,
                    LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                    )
                )
                val item = images[position]
                val fullUrl = item.url
                // Only URLs beginning with "http" use the cache-keyed path; a local path such as a
                // file location goes to glideSimple.
                if (fullUrl.startsWith("http")) {
                    glideCache(photoView, item, fullUrl)
                } else {
                    glideSimple(photoView, fullUrl)
                }
                return photoView
            }

            // Remote images are cached under the item's own cache key
            private fun glideCache(
                photoView: PhotoView,
                item: ImageUrl,
                fullUrl: String
            ) {
                // Overriding getCacheKey makes Glide cache by the item's key instead of the URL,
                // so two URLs whose items share a key hit the same cache entry.
                Glide.with(photoView).load(object : CacheKeyModel(fullUrl) {
                    override fun getCacheKey(): String {
                        return item.getCacheKey()
                    }
                }).into(photoView)
            }

            private fun glideSimple(
                photoView: PhotoView,
                fullUrl: String
            ) {
                // Non-http sources skip the disk cache, so each load reads the source again.
                Glide.with(photoView)
                    .load(fullUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(photoView)
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                if (obj is View) container.removeView(obj)
            }
        }
        // Passing false jumps without a scroll animation; this runs after the adapter is set so
        // the index refers to pages that exist.
        binding.viewPager.setCurrentItem(initialIndex, false)
    }

    companion object {
        /**
         * The list is an ArrayList so it can be stored as a Serializable extra and read back in
         * onCreate.
         */
        fun start(context: Context, imageUris: ArrayList<ImageUrl>, index: Int) {
            val intent = Intent(context, PhotoActivity::class.java)
            intent.putExtra("images", imageUris)
            intent.putExtra("index", index)
            ActivityLauncher.launch(context, intent)
        }
    }
}
