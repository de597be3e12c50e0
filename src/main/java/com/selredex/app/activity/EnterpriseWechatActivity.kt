/*
 * Shows a contact screen with an image whose save button writes a composed copy of that image to
 * the device album. When the "title" extra equals the designer title, it also shows a panel that
 * copies a WeChat id. A save tap goes through checkPermissions: if the permission is granted it
 * calls saveImg at once, otherwise it requests the permission and onRequestPermissionsResult calls
 * saveImg after a grant. saveImg captures binding.ivBg through getBitmap and redraws it in
 * getImgBitmap.
 */
package com.selredex.app.activity

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.selredex.app.R
import com.selredex.app.activity.base.BaseActivity
import com.selredex.app.databinding.ActivityQyWexinBinding
import com.selredex.app.util.FileUtils
import com.selredex.app.util.JumpUtils
import com.selredex.app.view.SP
import com.selredex.app.view.extend.getDp
import com.selredex.app.view.extend.setGone
import com.selredex.app.view.extend.toast
import me.simple.ktx.isNotNullAndEmpty

class EnterpriseWechatActivity : BaseActivity<ActivityQyWexinBinding>(ActivityQyWexinBinding::inflate) {
    var imgPath: String? = null

    private companion object {
        private const val PERMISSION_REQUEST_CODE = 1
        /**
         * A one-element array picked once when the class loads: READ_MEDIA_IMAGES on API 33 and
         * above, READ_EXTERNAL_STORAGE below. checkPermissions reads only index 0.
         */
        private val PERMISSIONS = arrayOf(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
            else Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }


    fun initView() {
        binding.ivBack.setOnClickListener {
            finish()
        }
        val title = intent.getStringExtra("title")
        // A null or empty title hides the designer panel. A non-empty title other than the
        // designer one sets the header text but leaves the panel at its layout visibility.
        if (title.isNotNullAndEmpty()) {
            binding.tvTitle.text = title
            if (title.equals("联系设计师")){
                binding.llPptDesigner.visibility = View.VISIBLE
                // The id comes from SP.mConfigResult. When it is present, the button shows it and
                // copies it on tap; otherwise the button keeps its layout text and copies a fixed
                // id.
                if (SP.mConfigResult?.pptDesigner.isNotNullAndEmpty()){
                    binding.saveWx.text="点击复制设计师微信号:${SP.mConfigResult?.pptDesigner}"
                    binding.saveWx.setOnClickListener {
                        JumpUtils.copyText(this, SP.mConfigResult!!.pptDesigner)
                        toast("复制成功")
                    }
                }else{
                    binding.saveWx.setOnClickListener {
                        JumpUtils.copyText(this, "wxid_example")
                        toast("复制成功")
                    }
                }
            }
        } else {
            setGone(binding.llPptDesigner)
        }
        binding.save.setOnClickListener {
            // Saving needs READ_MEDIA_IMAGES (READ_EXTERNAL_STORAGE before Android 13). If it is
            // missing, the save resumes in onRequestPermissionsResult once the user grants it.
            if (checkPermissions(this)) {
                saveImg()
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS,
                    PERMISSION_REQUEST_CODE
                )
            }
        }
    }

    // 权限检测方法
    private fun checkPermissions(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        return (ContextCompat.checkSelfPermission(
            context,
            PERMISSIONS[0]
        ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
            context,
            PERMISSIONS[0]
        ) == PackageManager.PERMISSION_GRANTED)
    }

    private fun saveImg() {
        val imgBitmap = getImgBitmap()
        if (imgBitmap != null) {
            FileUtils.addBitmapToAlbum(this, imgBitmap)
            Toast.makeText(this, R.string.share_save_ok, Toast.LENGTH_SHORT).show()
        }
    }


    //请求权限回调
    override fun onRequestPermissionsResult(
        request: Int,
        permissions: Array<String?>,
        results: IntArray
    ) {
        super.onRequestPermissionsResult(request, permissions, results)
        if (request == PERMISSION_REQUEST_CODE) {
            // Any single DENIED entry stops the scan, and the storage-permission toast is shown
            // instead of saving; the user has to tap save again once the permission is granted.
            var allPermissionsGranted = true
            for (result in results) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    allPermissionsGranted = false
                    break
                }
            }
            if (allPermissionsGranted) {
                saveImg()
            } else {
                super.onRequestPermissionsResult(request, permissions, results)
                Toast.makeText(this, R.string.share_storage_power, Toast.LENGTH_LONG).show()
            }
        } else {
            super.onRequestPermissionsResult(request, permissions, results)
        }
    }

    private fun getImgBitmap(): Bitmap? {
        val shotImg = getBitmap(binding.ivBg)
        if (shotImg != null) {
            // The output canvas is the capture's width plus (-40).getDp() and its height plus
            // 10.getDp(). For example, a 1080×1920 capture with those values at -120 and 30 gives
            // a 960×1950 bitmap in the capture's own config.
            val mShareTitleHeight = 10.getDp()
            val mShareTitle2Width= (-40).getDp()
            val shareImg = Bitmap.createBitmap(
                shotImg.width + mShareTitle2Width,
                shotImg.height + mShareTitleHeight,
                shotImg.config
            )

            val canvas = Canvas(shareImg)
            val mWhitePaint = Paint()
            mWhitePaint.isAntiAlias = true
            mWhitePaint.color = Color.parseColor("#F0F0F0")
            mWhitePaint.alpha = 255
            // Zero corner radii make this a plain opaque #F0F0F0 fill over the whole canvas,
            // visible wherever the stretched grid drawable drawn next is transparent.
            canvas.drawRoundRect(
                RectF(
                    0F,
                    0F,
                    (shotImg.width + mShareTitle2Width).toFloat(),
                    (shotImg.height + mShareTitleHeight).toFloat()
                ),
                0F,
                0F,
                mWhitePaint
            )

            val mBitmap = BitmapFactory.decodeResource(resources, R.drawable.grid_background)
            canvas.drawBitmap(
                mBitmap,
                null,
                Rect(0, 0, shotImg.width + mShareTitle2Width, shotImg.height + mShareTitleHeight),
                null
            )
            // The capture is scaled into a rect offset 10dp left and 10dp down. With the numbers
            // above, it runs from (-30,30) to (990,1920), or 1020×1890 pixels. About 30px falls
            // off each side of the 960px canvas, and a 30px strip of grid stays visible at the
            // bottom.
            canvas.drawBitmap(
                shotImg, null, Rect(
                    (-10).getDp(),
                    10.getDp(),
                    shotImg.width + mShareTitle2Width+10.getDp(),
                    shotImg.height
                ),
                null
            )
            return shareImg
        }
        // This is reached only when the view was null, so it returns null.
        return shotImg
    }

    private fun getBitmap(v: View?): Bitmap? {
        if (v == null) {
            return null
        }
        // The size comes from the view's current layout bounds, so the view must already be laid
        // out; Bitmap.createBitmap rejects a zero width or height.
        val width = v.right - v.left
        val height = v.bottom - v.top

        // The bitmap is marked alpha-free when the view reports itself opaque or has a non-zero
        // drawing-cache background color, which is then painted in first.
        val opaque = !(v.drawingCacheBackgroundColor == 0 && !v.isOpaque)
        val config = Bitmap.Config.ARGB_8888
        var bitmap = Bitmap.createBitmap(resources.displayMetrics, width, height, config)
        bitmap.density = resources.displayMetrics.densityDpi
        if (opaque) {
            bitmap.setHasAlpha(false)
        }

        val mHasBackground = v.drawingCacheBackgroundColor != 0
        val canvas = Canvas(bitmap)
        if (mHasBackground) {
            bitmap.eraseColor(v.drawingCacheBackgroundColor)
        }
        v.computeScroll()
        // The canvas state is saved around the scroll shift and restored after drawing;
        // setBitmap(null) detaches the canvas from the returned bitmap.
        val restoreCount = canvas.save()
        canvas.translate(v.scrollX.toFloat(), v.scrollY.toFloat())
        v.draw(canvas)
        canvas.restoreToCount(restoreCount)
        canvas.setBitmap(null)
        return bitmap
    }

}
