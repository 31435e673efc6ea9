/*
 * Shows the signed-in user's profile and lets them replace the profile photo. With the login token
 * as a header, the presenter fetches the profile, and onGetProfile fills two tabs and a circular
 * photo. A new photo comes from the camera or the gallery after a permission request. It is
 * re-encoded as JPEG into an app file, cropped square, and uploaded, and onPostUpdateProfile or
 * onError then ends the spinner. imageFile and filePath carry the current photo from one step to
 * the next, and setupView must run before openCamera or openGallery because it creates the
 * lateinit helpers they use.
 */
package com.ixbetro.myanandahospital.ui.activity.profile

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.tbruyelle.rxpermissions2.RxPermissions
import com.ixbetro.myanandahospital.R
import com.ixbetro.myanandahospital.base.BaseActivity
import com.ixbetro.myanandahospital.model.DataProfile
import com.ixbetro.myanandahospital.model.DataProfilePicture
import com.ixbetro.myanandahospital.support.cropper.CropImage
import com.ixbetro.myanandahospital.support.cropper.CropImageView
import com.ixbetro.myanandahospital.ui.activity.profile.editprofile.VEditProfile
import com.ixbetro.myanandahospital.ui.fragment.profile.general.VGeneralProfile
import com.ixbetro.myanandahospital.ui.fragment.profile.private_.VPrivateProfile
import com.ixbetro.myanandahospital.utils.AppController
import com.ixbetro.myanandahospital.utils.CircleTransform
import com.ixbetro.myanandahospital.utils.Global.INSTANCE as Global
import com.ixbetro.myanandahospital.utils.SharedKey.INSTANCE as SharedKey
import com.ixbetro.myanandahospital.utils.SharedPref
import com.ixbetro.myanandahospital.widget.CustomToastView

import kotlinx.android.synthetic.main.activity_profile_screen.*

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

class VProfile : BaseActivity(), IProfile.View {

    /**
     * Attached in setupView and detached in onDetachScreen; its results come back through the
     * IProfile.View overrides below.
     */
    private val mPresenter = PProfile()
    /**
     * Created in setupView; calling openCamera or openGallery before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rxPermissions: RxPermissions

    /**
     * Cleared and refilled with only the auth token before each presenter call, so a request never
     * carries a stale entry.
     */
    private val header = ConcurrentHashMap<String,String>()
    /**
     * Built in setupView as a non-cancelable "please wait" dialog; only onDialog shows or hides
     * it.
     */
    private lateinit var dialog: ProgressDialog
    /**
     * Request codes that onActivityResult uses to tell the camera and gallery results apart.
     */
    private val CAMERA = 1
    private val GALLERY = 2

    /**
     * The photo being worked on: first the capture or the picked file, then the re-encoded copy,
     * and last the cropped file that is uploaded.
     */
    private var imageFile : File? = null
    private lateinit var filePath : String

    /**
     * Full name from the profile, drawn as the placeholder while the photo loads; it stays empty
     * until onGetProfile runs.
     */
    private var nama = ""

    /**
     * Creates an empty .jpg in the app's pictures folder, named from a timestamp down to the
     * second. createTempFile adds a random part, so two calls in the same second still get
     * different files, and it throws IOException if the file cannot be made.
     */
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())

        val image = File.createTempFile(
                "JPEG_${timeStamp}_",
                ".jpg",
                getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        )

        // The CAMERA result is rebuilt from this path, because a capture sent with EXTRA_OUTPUT
        // writes to the file and returns no path. filePath is lateinit, so createImageFile must
        // have run before that result arrives; it is kept across a recreation of this screen
        // while the camera is in front.
        filePath = image.absolutePath
        return image
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Reading filePath before it is set would throw, so it is saved only once createImageFile
        // has run.
        if (::filePath.isInitialized) outState.putString("filePath", filePath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Puts back the path saved above, so a camera result delivered to a recreated screen can
        // still locate the capture file.
        savedInstanceState.getString("filePath")?.let { filePath = it }
    }

    private fun getImageContentUri(context: Context, imageFile: File): Uri? {
        val filePath = imageFile.absolutePath
        val cursor = context.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf<String>(MediaStore.Images.Media._ID),
                MediaStore.Images.Media.DATA + "=? ",
                arrayOf<String>(filePath), null)
        return when {
            cursor != null && cursor.moveToFirst() -> {
                val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                val baseUri = Uri.parse("content://media/external/images/media")
                cursor.close()
                Uri.withAppendedPath(baseUri, "" + id)
            }
            imageFile.exists() -> {
                cursor?.close()
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, filePath)
                context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            }
            else -> {
                cursor?.close()
                null
            }
        }
    }

    /**
     * Requests storage and camera permissions. On grant, it creates the capture file and wraps it
     * in a FileProvider URI, which it passes as EXTRA_OUTPUT to a camera opened with the CAMERA
     * code. On denial, it shows a dialog whose only button closes it, and the request is not
     * repeated.
     */
    fun openCamera() {
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA)
                .doOnError {
                    // A failed permission stream shows the error text as a toast.
                    CustomToastView.makeText(this, it.toString(), Toast.LENGTH_SHORT)
                }.subscribe {
                    if (it){
                        try {
                            imageFile = createImageFile()
                        }catch (e : IOException){
                            e.printStackTrace()
                        }

                        // Only a file that was actually created gets a URI and a camera launch.
                        if (imageFile != null){
                            var photoURI : Uri = FileProvider.getUriForFile(this,"com.ixbetro.myanandahospital.provider",imageFile!!)
                            var takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                            // Lists every activity that handles image capture; if the application
                            // context or its package manager is null, the elvis throws instead.
                            val resInfoList = AppController.getContext()?.packageManager?.queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY) ?: throw Exception()
                            for (resolveInfo in resInfoList){
                                val packageName : String = resolveInfo.activityInfo.packageName
                                // Each of those packages gets read and write access to the URI, so
                                // whichever camera app runs can write the photo into this app's
                                // file.
                                AppController.getContext()?.grantUriPermission(packageName,photoURI,Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                            }

                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                            // With no camera app to resolve the intent, nothing starts and the
                            // empty capture file stays on disk.
                            if (takePictureIntent.resolveActivity(packageManager)!= null){
                                startActivityForResult(takePictureIntent, CAMERA)
                            }
                        }
                    }else{
                        val builder = AlertDialog.Builder(this)
                        builder.setMessage(getString(R.string.camera_not_allowed))
                        builder.setPositiveButton(getString(R.string.retry)
                        ) { dialog, _ -> dialog.dismiss() }
                        builder.setCancelable(false)
                        builder.show()
                    }
                }
    }

    /**
     * On grant, opens the system picker for images with the GALLERY code; on denial, shows the
     * same closing-only dialog as the camera path.
     */
    fun openGallery() {
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe {
                    if (it){
                        val pictureIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI)
                        pictureIntent.type = "image/*"
                        startActivityForResult(pictureIntent, GALLERY)
                    }else{

                        val builder = AlertDialog.Builder(this)
                        builder.setMessage(getString(R.string.camera_not_allowed))
                        builder.setPositiveButton(getString(R.string.retry)
                        ) { dialog, _ ->
                            dialog.dismiss()
                        }
                        builder.setCancelable(false)
                        builder.show()
                    }
                }

    }

    /**
     * Opens the crop screen on the given file with guidelines and a fixed 1:1 ratio; its result
     * returns to onActivityResult.
     */
    private fun setPic(imageFile: File) {
        CropImage.activity(Uri.parse("file://${imageFile.absolutePath}"))
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1,1)
                .start(this)
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_profile_screen
    }

    /**
     * Sets the screen title, then runs setupView, which does all the wiring.
     */
    override fun myCodeHere() {
        title = getString(R.string.data_profile)
        setupView()
    }

    /**
     * Handles three results: a finished crop is uploaded, a camera capture is re-encoded and
     * cropped, and a gallery pick is resolved to a path, copied and cropped. Each of the last two
     * feeds back into the first through setPic.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // result of the crop screen
        if (requestCode == 203){
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK){
                // The cropped image's own path becomes imageFile, which is the file sent to the
                // presenter.
                val path = result.uri.path
                imageFile = File(path)

                header.clear()
                header[Global.auth] = SharedPref.getString(SharedKey.tokenLogin)
                mPresenter.postUpdateProfile(header,imageFile ?: throw Exception())
                // Shown right after the upload starts; onPostUpdateProfile or onError hides it.
                progressBar.visibility = View.VISIBLE
            }
        }
        if (requestCode == CAMERA && resultCode == Activity.RESULT_OK ) {

            imageFile = File(filePath)
            if ((imageFile ?: throw Exception()).exists()) {
                try {
                    val myBitmap = BitmapFactory.decodeFile((imageFile?.absolutePath))
                    // Re-encodes the captured file in place as JPEG at quality 50 (a picked photo
                    // is copied instead, below). If decodeFile cannot read the file it returns
                    // null, and the exception lands in the catch below.
                    FileOutputStream(imageFile).use { myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, it) }
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    options.inSampleSize = 5
                    BitmapFactory.decodeFile((imageFile?.absolutePath) ?: throw Exception(), options)

                    // The crop starts from the re-encoded capture file.
                    setPic(imageFile ?: throw Exception())

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        } else if (requestCode == GALLERY && resultCode == Activity.RESULT_OK) {
            try{
                // The picked content URI is turned into a file path by reading its DATA column; if
                // the cursor is null, imageFile keeps its earlier value.
                val selectedImage = data?.data
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                val cursor = contentResolver.query(selectedImage, filePathColumn, null, null, null)

                if (cursor != null) {
                    cursor.moveToFirst()
                    val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                    val imagePath = cursor.getString(columnIndex)
                    imageFile = File(imagePath)
                    cursor.close()
                }

                // A failure here or in the lookup above, such as no usable path, jumps to the
                // outer catch. Failures in the copy and crop below are caught by the inner catch
                // instead.
                val myBitmap = BitmapFactory.decodeFile((imageFile?.absolutePath)?: throw Exception())
                try {
                    // The re-encoded copy goes to a new file of the app; the picked photo is left
                    // as it is.
                    imageFile = createImageFile()
                    FileOutputStream(imageFile).use { myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, it) }
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    options.inSampleSize = 5
                    BitmapFactory.decodeFile((imageFile?.absolutePath)?: throw Exception(), options)

                    setPic(imageFile ?: throw Exception())

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }catch (e : Exception){
                // Fallback path: the picked URI's path is treated as a file path and resolved or
                // registered through getImageContentUri. The DATA column is then read again, and
                // the same copy and crop follow. Exceptions thrown outside the inner try leave
                // onActivityResult uncaught.
                val contentURI = data?.data
                val contentPath = contentURI?.path
                imageFile = File(contentPath)

                val imageUrli = getImageContentUri(this,imageFile ?: throw Exception())
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                val cursor = imageUrli?.let { contentResolver.query(it, filePathColumn, null, null, null) }

                if (cursor != null) {
                    cursor.moveToFirst()
                    val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                    val imagePath = cursor.getString(columnIndex)
                    imageFile = File(imagePath)
                    cursor.close()
                }

                val myBitmap = BitmapFactory.decodeFile((imageFile?.absolutePath)?: throw Exception())
                try {
                    // The re-encoded copy goes to a new file of the app; the picked photo is left
                    // as it is.
                    imageFile = createImageFile()
                    FileOutputStream(imageFile).use { myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, it) }
                    val options = BitmapFactory.Options()
                    options.inJustDecodeBounds = true
                    options.inSampleSize = 5
                    BitmapFactory.decodeFile((imageFile?.absolutePath)?: throw Exception(), options)

                    setPic(imageFile ?: throw Exception())

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // Whichever gallery path ran, filePath and imageFile end on the latest imageFile,
            // which is the app copy when the copy succeeded.
            filePath = (imageFile?.absolutePath) ?: throw Exception()
            imageFile = File((imageFile?.absolutePath) ?: throw Exception())
        }
    }



    override fun onDetachScreen() {
        // Detaches the presenter so it no longer calls back into this screen.
        mPresenter.detachView()
    }

    override fun onDialog(dialog: Boolean) {
        // Driven by the presenter to show or hide the blocking progress dialog.
        if (dialog){
            this.dialog.show()
        }else{
            this.dialog.dismiss()
        }
    }

    override fun onError(message: String) {
        // A failed photo upload ends here too: its spinner stops.
        progressBar.visibility = View.GONE
        CustomToastView.makeText(this,message, Toast.LENGTH_SHORT)
    }

    override fun onExpireToken() {
        // An expired token logs the user out through Global.
        Global.logout(this)
    }

    /**
     * Rebuilds the tabs, stores the name and wires the edit button. It then loads the photo
     * through Glide as a circle, caching the transformed result and using the name drawing as
     * placeholder.
     */
    override fun onGetProfile(dataProfile: DataProfile) {
        setupTab(dataProfile)
        // A missing name makes the elvis throw here, before the edit button and photo are set up.
        nama = dataProfile.response?.profile?.nama_lengkap ?: throw Exception()
        // The edit screen gets the profile response under "dataProfile", and this screen closes.
        fab_update_profile.setOnClickListener {
            val intent = Intent(applicationContext, VEditProfile::class.java)
            intent.putExtra("dataProfile",dataProfile.response)
            startActivity(intent)
            finish()
        }
        Glide.with(this).load(dataProfile.response?.profile?.foto).diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(Global.textToDrawable(nama)).bitmapTransform(CircleTransform(this)).into(iv_profile)
    }

    override fun onPostUpdateProfile(dataProfilePicture: DataProfilePicture) {
        // The returned photo URL replaces the current image after the upload.
        progressBar.visibility = View.GONE
        Glide.with(this).load(dataProfilePicture.response?.foto).diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(Global.textToDrawable(nama)).bitmapTransform(CircleTransform(this)).into(iv_profile)
    }

    /**
     * Keeps fragments and titles in two lists added in pairs, so a position means the same page in
     * both; the page count comes from the titles.
     */
    private inner class ViewPagerAdapter internal constructor(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
        private val fragmentList = ArrayList<Fragment>()
        private val titleList = ArrayList<String>()

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return titleList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            fragmentList.add(fragment)
            titleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titleList[position]
        }
    }

    /**
     * The general tab gets the profile response under "dataProfile", while the private tab gets no
     * arguments. A new adapter is built on every call.
     */
    private fun setupTab(dataProfile: DataProfile){
        val args = Bundle()
        args.putParcelable("dataProfile",dataProfile.response)
        val vGeneralProfile = VGeneralProfile()
        vGeneralProfile.arguments = args

        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(vGeneralProfile, getString(R.string.general_profile))
        adapter.addFragment(VPrivateProfile(), getString(R.string.private_data))

        adapter.notifyDataSetChanged()
        vp_container.adapter = adapter
        tl_profile.setupWithViewPager(vp_container)
        // Shows the edit button only while the first (general) tab is selected; it reacts only to
        // changes of selection.
        tl_profile.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab?.position == 0){
                    fab_update_profile.visibility = View.VISIBLE
                }else{
                    fab_update_profile.visibility = View.GONE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     * The presenter is attached before getProfile so its callback has a view. The permission
     * helper and dialog are created before any click can use them.
     */
    override fun setupView() {
        mPresenter.attachView(this)

        rxPermissions = RxPermissions(this)
        dialog = ProgressDialog(this)
        dialog.setMessage(getString(R.string.please_wait))
        dialog.setCancelable(false)

        header.clear()
        header[Global.auth] = SharedPref.getString(SharedKey.tokenLogin)

        mPresenter.getProfile(header)

        // Item order matches sourceText: index 0 opens the camera, index 1 the gallery.
        iv_change_profile_picture.setOnClickListener {

            val sourceText = arrayOf(getString(R.string.camera),getString(R.string.gallery))
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.choose_source))
            builder.setItems(sourceText) { _, which ->
                when (which) {
                    0 -> {
                        openCamera()
                    }
                    1 -> {
                        openGallery()
                    }
                }
            }

            builder.show()

        }

        // A move whose vertical offset is larger than its horizontal one and over 30 px is handed
        // to the scroll view. A mostly horizontal move over 30 px is kept by the pager. Returning
        // false lets the pager still handle the event.
        // The start of a gesture is where the first of its events reaches the pager (the down,
        // or the first move after the pager took the gesture from a child).
        var downTime = -1L
        var posX = 0
        var posY = 0
        vp_container.setOnTouchListener { _, event ->
            if (event.downTime != downTime) {
                downTime = event.downTime
                posX = event.rawX.toInt()
                posY = event.rawY.toInt()
            }
            when (event.action){
                MotionEvent.ACTION_MOVE -> {
                    // Example: a gesture starting at (100,200) that moves to (110,260) gives x1=10
                    // and y1=60, so the scroll view takes it. A move to (150,210) gives x1=50 and
                    // y1=10, so the pager keeps it. A move to (120,215) passes neither 30 px test
                    // and changes nothing.
                    val x1 = Math.abs(event.rawX - posX)
                    val y1 = Math.abs(event.rawY - posY)
                    if (y1 > x1 && y1 > 30) {
                        vp_container.parent.requestDisallowInterceptTouchEvent(false)
                        sv_profile.parent.requestDisallowInterceptTouchEvent(true)
                    } else if (x1 > y1 && x1 > 30) {
                        vp_container.parent.requestDisallowInterceptTouchEvent(true)
                        sv_profile.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // Lifting the finger clears both requests, so the next gesture starts with
                    // normal interception.
                    sv_profile.parent.requestDisallowInterceptTouchEvent(false)
                    vp_container.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }
    }

}
