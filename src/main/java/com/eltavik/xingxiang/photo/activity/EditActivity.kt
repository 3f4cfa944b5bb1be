/*
 * Runs the edit screen for one ID photo. It loads the image whose path arrives in the Intent, then
 * lets the user pick a background color, apply skin smoothing and whitening, lay clothing stickers
 * over the photo, pass the image to the eraser screen, and save. The SuperImageView keeps both a
 * displayed bitmap and an original. Beauty effects are always recomputed from the original,
 * flattened stickers are merged into the displayed image, and the eraser result replaces both
 * bitmaps. Saving renders the whole fl_edit frame and scales it to the model's electronic size.
 */
package com.eltavik.xingxiang.photo.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.flyco.tablayout.SlidingTabLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing
import com.eltavik.xingxiang.photo.R
import com.eltavik.xingxiang.photo.ViewIds
import com.eltavik.xingxiang.photo.adapter.ColorAdapter
import com.eltavik.xingxiang.photo.adapter.PhotoPagerAdapter
import com.eltavik.xingxiang.photo.base.BaseFragment
import com.eltavik.xingxiang.photo.c.BaseAdActivity
import com.eltavik.xingxiang.photo.entity.ChangeEvent
import com.eltavik.xingxiang.photo.entity.IdPhotoModel
import com.eltavik.xingxiang.photo.fragment.EditChangeFragment
import com.eltavik.xingxiang.photo.util.PermissionUtils
import com.eltavik.xingxiang.photo.util.ImageUtils
import com.eltavik.xingxiang.photo.view.stickers.StickerUtils
import com.eltavik.xingxiang.photo.view.stickers.StickerView
import com.eltavik.xingxiang.photo.view.zoom.SuperImageView

import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import kotlin.concurrent.thread

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Clothing changes arrive as ChangeEvent through the EventBus handler doChangeEvent, on the main
 * thread.
 */
class EditActivity : BaseAdActivity() {

    /**
     * Both lateinit fields are assigned in initData only after the Intent check passes. Every
     * later step reads them.
     */
    private lateinit var path: String
    private lateinit var idPhotoModel: IdPhotoModel

    /**
     * Smoothing and whitening share one SeekBar, so each level is kept here and restored when its
     * button is selected. Ranges are 0..500 for smoothing and 0..10 for whitening.
     */
    private var grindingLevel: Int = 0
    private var whiteningLevel: Int = 0

    /**
     * Preview multiplier for the edit frame. For example, 295 x 413 becomes 442 x 619 after toInt
     * truncation, if that fits the frame.
     */
    private val scale = 1.5
    /**
     * Starts as white, matching the first entry of the color list.
     */
    private var backgroundColor = Color.WHITE

    // 消除界面返回成功时替换底图
    private val eraserLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // On a cancelled result nothing changes. On success, both the displayed and original
            // bitmaps become cachedBitmap, so later beauty adjustments start from the erased
            // image.
            if (it.resultCode == RESULT_OK) {
                findViewById<SuperImageView>(ViewIds.image_view).setImageBitmap(cachedBitmap)
                findViewById<SuperImageView>(ViewIds.image_view).setOriginalBitmap(cachedBitmap)
            }
        }

    override fun getLayoutId(): Int = R.layout.activity_edit

    /**
     * Called by the base activity to set up the screen. It wires the top bar, validates the
     * Intent, then loads the image and installs every panel.
     */
    override fun initData() {
        // 初始化导航栏
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).apply {
            setTitle("调整照片")
            addLeftBackImageButton().setOnClickListener { finish() }
            // The save button only shows an interstitial ad. The actual saving continues from
            // onAdFinished.
            addRightImageButton(R.mipmap.ic_edit_save, R.id.top_bar_right_image).setOnClickListener {
                showInterstitialAd()
            }
        }
        // 获取传递的照片路径和证件照模型
        val photoPath = intent.getStringExtra("path")
        val model = intent.getParcelableExtra<IdPhotoModel>("IdPhotoModel")
        // Finishing here before path and idPhotoModel are set is why the return is needed.
        // Otherwise loadImage would read an uninitialized lateinit.
        if (photoPath.isNullOrEmpty() || model == null) {
            finish()
            return
        }
        path = photoPath
        idPhotoModel = model

        // 显示原始图片
        loadImage()
        // 初始化背景颜色列表
        setupBackgroundList()
        // 初始化美颜图标
        setupBeautyControls()
        // 初始化换装列表
        setupChangeTabs()
        // 初始化消除功能
        setupEraser()
        // The banner is shown only after the Intent check passes.
        showBannerAd(findViewById(ViewIds.fl_banner))
    }

    /**
     * A static slot lets the eraser screen exchange the bitmap with this activity without putting
     * it in the Intent.
     */
    companion object {
        // 临时存放进入消除界面前后的图片
        @JvmField
        var cachedBitmap: Bitmap? = null
    }

    // 初始化美颜图标
    private fun setupBeautyControls() {
        // 设置默认选中“磨皮”按钮
        findViewById<QMUIAlphaImageButton>(ViewIds.qib_beauty_grinding).isSelected = true
        // 磨皮按钮点击事件
        findViewById<QMUIAlphaImageButton>(ViewIds.qib_beauty_grinding).setOnClickListener {
            // 美颜图标状态改变
            if (!it.isSelected) {
                // Switching mode reconfigures the shared SeekBar. The max is set before the
                // progress, so a stored smoothing level such as 300 is not clamped by the
                // whitening max of 10.
                findViewById<QMUIAlphaImageButton>(ViewIds.qib_beauty_whitening).isSelected = false
                findViewById<QMUIAlphaImageButton>(ViewIds.qib_beauty_grinding).isSelected = true
                // 进度条标签改变
                findViewById<TextView>(ViewIds.tv_beauty).text = "磨皮"
                // 进度条显示磨皮级别
                findViewById<SeekBar>(ViewIds.sb_beauty).max = 500
                findViewById<SeekBar>(ViewIds.sb_beauty).progress = grindingLevel
            }
        }
        // 美白按钮点击事件
        findViewById<QMUIAlphaImageButton>(ViewIds.qib_beauty_whitening).setOnClickListener {
            // 美颜图标状态改变
            if (!it.isSelected) {
                findViewById<QMUIAlphaImageButton>(ViewIds.qib_beauty_grinding).isSelected = false
                findViewById<QMUIAlphaImageButton>(ViewIds.qib_beauty_whitening).isSelected = true
                // 进度条标签改变
                findViewById<TextView>(ViewIds.tv_beauty).text = "美颜"
                // 进度条显示美白级别
                findViewById<SeekBar>(ViewIds.sb_beauty).max = 10
                findViewById<SeekBar>(ViewIds.sb_beauty).progress = whiteningLevel
            }
        }
        // 进度条拖动事件
        findViewById<SeekBar>(ViewIds.sb_beauty).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Nothing runs while dragging. Processing happens once, when the finger lifts.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // 变更某个等级
                if (findViewById<QMUIAlphaImageButton>(ViewIds.qib_beauty_grinding).isSelected) {
                    // The level being edited is decided by which button is selected. Smoothing is
                    // selected by default.
                    grindingLevel = findViewById<SeekBar>(ViewIds.sb_beauty).progress
                } else {
                    whiteningLevel = findViewById<SeekBar>(ViewIds.sb_beauty).progress
                }
                // 防止加载完成前操作
                if (findViewById<SuperImageView>(ViewIds.image_view).bitmap == null) {
                    return
                }
                // 原始图片
                if (grindingLevel == 0 && whiteningLevel == 0) {
                    findViewById<SuperImageView>(ViewIds.image_view)
                        .setImageBitmap(findViewById<SuperImageView>(ViewIds.image_view).originalBitmap)
                } else {
                    // 磨皮美白
                    showUncancelableDialog("")
                    // Processing runs off the main thread behind an uncancelable dialog, so no
                    // second drag can start meanwhile.
                    thread {
                        //首先克隆一份图片
                        val baseBitmap = Bitmap.createBitmap(
                            findViewById<SuperImageView>(ViewIds.image_view).originalBitmap.copy(Bitmap.Config.ARGB_8888, true)
                        )
                        // The effect is applied to a copy of the original with both current
                        // levels. Effects never stack: for example, smoothing 200 then 100 yields
                        // the 100 result.
                        PhotoProcessing.handleSmoothAndWhiteSkin(baseBitmap, grindingLevel, whiteningLevel)
                        // The view update and dialog dismissal must return to the UI thread.
                        runOnUiThread {
                            dismissDialog()
                            findViewById<SuperImageView>(ViewIds.image_view).setImageBitmap(baseBitmap)
                        }
                    }
                }
            }
        })
        // 调整磨皮美白
        findViewById<QMUIAlphaImageButton>(ViewIds.qib_beauty).setOnClickListener {
            // The panel slides up on open. Both close and confirm slide it down, and current
            // levels remain applied either way.
            animatePanel(true, findViewById(ViewIds.cl_beauty))
        }
        // 关闭调整磨皮美白
        findViewById<QMUIAlphaImageButton>(ViewIds.qib_beauty_close).setOnClickListener {
            animatePanel(false, findViewById(ViewIds.cl_beauty))
        }
        // 确定调整磨皮美白
        findViewById<QMUIAlphaImageButton>(ViewIds.qib_beauty_confirm).setOnClickListener {
            animatePanel(false, findViewById(ViewIds.cl_beauty))
        }
    }

    // 初始化背景颜色列表
    private fun setupBackgroundList() {
        // Six colors. The grid below uses this count as its span, so they all sit in one row.
        val colorList = arrayListOf(
            Color.WHITE,
            Color.parseColor("#0191FF"),
            Color.parseColor("#FE0000"),
            Color.parseColor("#394A58"),
            Color.parseColor("#97D3FE"),
            Color.parseColor("#98A5AF")
        )
        val colorAdapter = ColorAdapter(colorList).apply {
            setOnItemClickListener { _, _, position ->
                if (selectPosition(position)) {
                    backgroundColor = colorList[position]
                    findViewById<FrameLayout>(ViewIds.fl_edit).setBackgroundColor(backgroundColor)
                }
            }
        }
        findViewById<RecyclerView>(ViewIds.recycler_bg).apply {
            // The span equals the color count, so there is one row of six cells.
            layoutManager = GridLayoutManager(this@EditActivity, colorList.size)
            adapter = colorAdapter
            (itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        }
    }

    // 初始化换装列表
    private fun setupChangeTabs() {
        val tabsName = arrayOf("女装", "男装", "童装")
        // There is one EditChangeFragment per tab name, created with the tab index 0, 1 or 2.
        val fragList: ArrayList<BaseFragment> =
            ArrayList<BaseFragment>().also { fragList -> (0 until tabsName.size).forEach { fragList.add(EditChangeFragment.FACTORY.newInstance(it)) } }
        val adapter = PhotoPagerAdapter(supportFragmentManager, fragList)
        findViewById<QMUIViewPager>(ViewIds.qvp_change).apply {
            setAdapter(adapter)
        }

        // The tab titles are bound to the pager pages in the same order as fragList.
        findViewById<SlidingTabLayout>(ViewIds.tab_change).setViewPager(findViewById(ViewIds.qvp_change), tabsName)

        // 添加监听贴纸变动
        findViewById<StickerView>(ViewIds.sticker_view).setOnStickerSizeChangeListener {
            // The sticker layer hides itself when its count drops to zero, so it only covers the
            // photo when stickers exist.
            findViewById<StickerView>(ViewIds.sticker_view).visibility = if (it > 0) View.VISIBLE else View.GONE
        }
        // 解除当前贴纸选中
        findViewById<View>(ViewIds.view_blank).setOnClickListener {
            // Tapping the blank area clears the selection, but only when the layer is visible and
            // holds stickers.
            if (findViewById<StickerView>(ViewIds.sticker_view).visibility == View.VISIBLE &&
                !findViewById<StickerView>(ViewIds.sticker_view).isNoneSticker
            ) {
                findViewById<StickerView>(ViewIds.sticker_view).setCurrentSticker(null)
            }
        }
        // 调整换装
        findViewById<QMUIAlphaImageButton>(ViewIds.qib_change).setOnClickListener {
            animatePanel(true, findViewById(ViewIds.cl_change))
        }
        // 关闭调整换装
        findViewById<QMUIAlphaImageButton>(ViewIds.qib_change_close).setOnClickListener {
            // Closing asks whether to keep the clothing only if stickers exist. "Cancel" discards
            // them, and "Apply" flattens them into the photo.
            animatePanel(false, findViewById(ViewIds.cl_change))
            // 仅仅当贴纸存在时才会询问是否应用
            if (!findViewById<StickerView>(ViewIds.sticker_view).isNoneSticker) {
                val builder = QMUIDialog.MessageDialogBuilder(this@EditActivity).apply {
                    setMessage("是否应用当前着装？")
                    addAction("取消") { dialog, _ ->
                        dialog.dismiss()
                        // 未应用则移除贴纸
                        findViewById<StickerView>(ViewIds.sticker_view).removeAllStickers()
                    }
                    addAction("应用") { dialog, _ ->
                        dialog.dismiss()
                        // 将贴纸压平到照片
                        flattenStickers()
                    }

                }
                builder.show()
            }
        }
        // 确定调整换装
        findViewById<QMUIAlphaImageButton>(ViewIds.qib_change_confirm).setOnClickListener {
            animatePanel(false, findViewById(ViewIds.cl_change))
            if (!findViewById<StickerView>(ViewIds.sticker_view).isNoneSticker) {
                // 贴纸压平
                flattenStickers()
            }
        }
    }

    /**
     * Bakes the stickers into the photo. It renders the image view, merges the sticker layer's
     * bitmap on top, and sets the result as the new image. The layer is locked during rendering,
     * then unlocked and emptied, so the clothing is not drawn twice.
     */
    private fun flattenStickers() {
        // 贴纸压平
        findViewById<StickerView>(ViewIds.sticker_view).isLocked = true
        findViewById<SuperImageView>(ViewIds.image_view).resetBitmap(
            ImageUtils.mergeBitmap(
                ImageUtils.viewToBitmap(findViewById<SuperImageView>(ViewIds.image_view)),
                findViewById<StickerView>(ViewIds.sticker_view).createBitmap()
            )
        )
        // 移除所有贴纸
        findViewById<StickerView>(ViewIds.sticker_view).isLocked = false
        findViewById<StickerView>(ViewIds.sticker_view).removeAllStickers()
    }

    // 初始化消除功能
    private fun setupEraser() {
        // 进入消除界面
        findViewById<QMUIAlphaImageButton>(ViewIds.qib_eraser).setOnClickListener {
            // 缓存当前底图，供消除界面使用
            cachedBitmap = findViewById<SuperImageView>(ViewIds.image_view).bitmap
            eraserLauncher.launch(Intent(this@EditActivity, EraserActivity::class.java))
        }
    }

    // 加载照片
    private fun loadImage() {
        // The dialog stays up until the frame is resized in the posted block below, not merely
        // until the bitmap arrives.
        showUncancelableDialog("加载图片中...")
        Glide.with(this).asBitmap().load(path).into(object : CustomTarget<Bitmap>() {
            override fun onLoadCleared(placeholder: Drawable?) {}

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                findViewById<SuperImageView>(ViewIds.image_view).setImageBitmap(resource)
                // The loaded bitmap becomes both displayed and original, so beauty processing
                // starts from the unedited photo.
                findViewById<SuperImageView>(ViewIds.image_view).setOriginalBitmap(resource)
                // 对贴纸层重新布局，贴纸的照片背景与照片匹配
                findViewById<FrameLayout>(ViewIds.fl_edit).let {
                    // The frame is posted so its measured width and height are known before being
                    // compared.
                    it.post {
                        val layoutParamsSrc = it.layoutParams
                        // If 1.5x the electronic size exceeds the frame in either dimension, the
                        // frame takes the electronic size unscaled. Otherwise it is enlarged 1.5x.
                        // For example, 295 wide on a 400-wide frame overflows (442.5 > 400), so it
                        // stays 295 x 413.
                        if (idPhotoModel.electronicWidth * scale > it.width || idPhotoModel.electronicHeight * scale > it.height) {
                            layoutParamsSrc.width = idPhotoModel.electronicWidth
                            layoutParamsSrc.height = idPhotoModel.electronicHeight
                        } else {
                            layoutParamsSrc.width = (idPhotoModel.electronicWidth * scale).toInt()
                            layoutParamsSrc.height = (idPhotoModel.electronicHeight * scale).toInt()
                        }
                        it.layoutParams = layoutParamsSrc
                        dismissDialog()
                    }
                }
            }

        })
    }

    /**
     * This is where the save flow resumes after the ad. The permission request is posted to the
     * top bar so it runs after the current UI work.
     */
    override fun onAdFinished() {
        super.onAdFinished()
        // 广告结束后请求存储权限
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).post { requestStoragePermission() }
    }

    // 请求写入权限
    private fun requestStoragePermission() {
        PermissionUtils.requestPermissions(this, object : PermissionUtils.PermissionCallback {
            override fun onGranted() {
                // 选择保存格式
                val formatBuilder = QMUIDialog.MenuDialogBuilder(this@EditActivity)
                    .apply {
                        setTitle("保存格式")
                        // Item 0 is JPG and item 1 is PNG, so saveImage receives true only for
                        // JPG.
                        addItems(arrayOf("JPG", "PNG")) { dialog, which ->
                            dialog.dismiss()
                            saveImage(which == 0)
                        }
                    }
                formatBuilder.show()
            }
        }, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    /**
     * Rendering fl_edit captures the background color, photo and any stickers in one bitmap. The
     * stickers are locked first and never unlocked, since the activity finishes after saving.
     */
    private fun saveImage(isJpg: Boolean) {
        // 存在贴纸时锁定贴纸层
        if (!findViewById<StickerView>(ViewIds.sticker_view).isNoneSticker) {
            findViewById<StickerView>(ViewIds.sticker_view).isLocked = true
        }
        // 获取最后需要保存的图片，将照片大小缩放为电子照尺寸
        var saveBitmap: Bitmap = ImageUtils.viewToBitmap(findViewById<FrameLayout>(ViewIds.fl_edit))
        val matrix = Matrix()
        // The scale maps the frame back to the electronic size. For example, a 442 x 619 frame
        // with model 295 x 413 scales by about 0.667 on both axes, so the output is about 295 x
        // 413.
        matrix.postScale(
            idPhotoModel.electronicWidth / saveBitmap.width.toFloat(),
            idPhotoModel.electronicHeight / saveBitmap.height.toFloat()
        )
        saveBitmap =
            Bitmap.createBitmap(saveBitmap, 0, 0, saveBitmap.width, saveBitmap.height, matrix, true)

        showUncancelableDialog("保存中...")
        // Encoding runs off the main thread. The toast and finish happen back on the UI thread
        // after the save call returns.
        thread {
            if (isJpg) {
                ImageUtils.saveAsJpg(this@EditActivity, saveBitmap)
            } else {
                ImageUtils.saveAsPng(this@EditActivity, saveBitmap)
            }
            runOnUiThread {
                dismissDialog()
                Toast.makeText(this@EditActivity, "保存成功~", Toast.LENGTH_SHORT).show()
                finish()
            }
        }

    }

    // 调整界面动画：显示时自下而上滑入，隐藏时自上而下滑出
    private fun animatePanel(show: Boolean, container: View) {
        // Both directions use a 200 ms animation.
        if (show) {
            QMUIViewHelper.slideIn(container, 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
        } else {
            QMUIViewHelper.slideOut(container, 200, null, true, QMUIDirection.TOP_TO_BOTTOM)
        }
    }

    /**
     * The shared bitmap is recycled and cleared only if it is not already recycled. An
     * already-recycled bitmap is left in the field.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 页面销毁时回收缓存的图片并置为 null，避免内存一直持有
        if (cachedBitmap != null) {
            if (!cachedBitmap!!.isRecycled) {
                cachedBitmap!!.recycle()
                cachedBitmap = null
            }
        }
    }

    // 更换着装
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doChangeEvent(event: ChangeEvent) {
        // 初始化或替换贴纸
        if (findViewById<StickerView>(ViewIds.sticker_view).isNoneSticker) {
            // The first clothing choice adds a sticker, and later ones replace the drawable at
            // index 0. This handler therefore never adds a second sticker.
            StickerUtils.addSticker(findViewById<StickerView>(ViewIds.sticker_view), event.changeIcon)
        } else {
            findViewById<StickerView>(ViewIds.sticker_view).updateStickerByIndex(
                0,
                ContextCompat.getDrawable(this@EditActivity, event.changeIcon)
            )
        }
    }
}
