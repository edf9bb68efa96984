/*
 * Shows a paged grid of images read from the device's shared media store, fetching more as the
 * user scrolls to the end. onViewCreated wires a grid adapter to mediaList, then either starts the
 * first load or asks for storage permission, whose result callback starts it instead. loadMedia
 * queries one page, turns each row into a media item through cursorToMedia and appends the results
 * to mediaList before notifying the adapter. The scroll listener and loadMedia share page and
 * hasMore: reaching the bottom while idle bumps page, and an empty page clears hasMore so loading
 * stops.
 */
package com.cydator.dialog

import android.Manifest
import android.annotation.SuppressLint
import android.app.DialogFragment
import android.content.ContentResolver
import android.content.ContentUris
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.AbsListView
import android.widget.GridView
import android.widget.Toast
import com.cydator.sdk.feature.adapter.GmGalleryGridAdapter
import com.cydator.sdk.feature.model.GmLocalMedia
import com.cydator.text.TextBuilder
import com.cydator.toast.UiHelper
import java.io.File
import java.net.URLConnection
import java.util.Locale

open class GalleryFragment: DialogFragment() {

    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult acts only on
     * results carrying it.
     */
    val requestCode = 586
    lateinit var adapter: GmGalleryGridAdapter
    /**
     * Both are set on every scroll callback and compared once scrolling stops, to detect that the
     * last row is on screen.
     */
    var totalItemCount = 0
    var lastVisibleIndex = 0

    //结果数组
    var mediaList = ArrayList<GmLocalMedia>()

    //Uri external
    val contentUri: Uri = MediaStore.Files.getContentUri("external");

    //排序方式
    val sortOrder = "date_modified DESC"

    /**
     * Column order matters: cursorToMedia looks columns up by position in this array, so
     * projection[0] must stay the id, projection[1] the data path, and so on.
     */
    val projection = arrayOf(
        MediaStore.Files.FileColumns._ID,
        MediaStore.MediaColumns.DATA,
        MediaStore.MediaColumns.MIME_TYPE,
        MediaStore.MediaColumns.WIDTH,
        MediaStore.MediaColumns.HEIGHT,
        MediaStore.Video.Media.DURATION,
        MediaStore.MediaColumns.SIZE,
        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
        MediaStore.MediaColumns.DISPLAY_NAME,  // 文件名称
        MediaStore.MediaColumns.BUCKET_ID,
        MediaStore.MediaColumns.DATE_ADDED,
        MediaStore.MediaColumns.ORIENTATION
    )

    /**
     * page is 1-based and loadMedia skips (page - 1) * pageSize rows, so page 3 starts at row 100.
     * hasMore turns false after the first page that yields no items.
     */
    val pageSize = 50
    var page = 1
    var hasMore = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog style is looked up by name at runtime and applied without a title bar.
        val styleResId = UiHelper.resolver.getStyleId("GameHelperRightDialogStyle")
        setStyle(DialogFragment.STYLE_NO_TITLE, styleResId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated by resource name through UiHelper.
        return UiHelper.inflateLayout("gamehelper_fragment_gallery", container)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a view there is nothing to bind, so neither the adapter nor the first load is
        // set up.
        if (view == null) {
            return
        }

        val gridView = UiHelper.findWidgetView(view, "gamehelper_grid_view") as GridView
        // The adapter holds the same mediaList instance that loadMedia appends to, so notifying it
        // is enough to show new pages. adapter must be assigned here before any loadMedia call,
        // since loadMedia uses this lateinit field.
        adapter = GmGalleryGridAdapter(activity, mediaList, GalleryPickHandler(this))
        gridView.adapter = adapter

        gridView.setOnScrollListener(object: AbsListView.OnScrollListener{
            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalCount: Int
            ) {

                // Index one past the last visible row; it equals totalCount when the final row is
                // showing, e.g. first row 40 plus 10 visible gives 50 of 50.
                lastVisibleIndex = firstVisibleItem + visibleItemCount
                totalItemCount = totalCount
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

                // Loads the next page only once scrolling has stopped at the bottom, and only
                // while the earlier pages still returned items.
                if (totalItemCount == lastVisibleIndex && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if(hasMore) {
                        //滚动到底部，加载下一批
                        page++
                        loadMedia()
                    }
                }
            }
        })

        // Runtime permissions exist from API 23; below that the load starts at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Both read and write storage must be granted; if either is missing, both are
            // requested and loading waits for onRequestPermissionsResult.
            var isNeedRequest = !(activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

            if(isNeedRequest) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE), requestCode)
            }else{
                loadMedia()
            }

            Log.d("dqs" , ">>>>>>>>>>>>>>> " + isNeedRequest)
        }else{
            Log.d("dqs" , ">>>>>>>>>>>>>>>SDK_INT " + Build.VERSION.SDK_INT)
            loadMedia()
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        // Results for other request codes are ignored here but still passed to super.
        if(requestCode == this.requestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Rechecks the live permission state rather than reading grantResults, and loads
                // the first page only if both are granted; otherwise a short toast says storage
                // permission is off.
                var granted = (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                if (!granted) {
                    UiHelper.showToastWithDurationAndGravity("存储权限未开启~",
                        Toast.LENGTH_SHORT, 1)
                }else{
                    //请求成功
                    loadMedia()
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    fun cursorToMedia(data: Cursor): GmLocalMedia? {

        val idIndex = data.getColumnIndexOrThrow(projection[0])
        val pathIndex = data.getColumnIndexOrThrow(projection[1])
        val mimeTypeIndex = data.getColumnIndexOrThrow(projection[2])
        val widthIndex = data.getColumnIndexOrThrow(projection[3])
        val heightIndex = data.getColumnIndexOrThrow(projection[4])
        val durationIndex = data.getColumnIndexOrThrow(projection[5])
        val sizeIndex = data.getColumnIndexOrThrow(projection[6])
        val bucketIndex = data.getColumnIndexOrThrow(projection[7])
        val nameIndex = data.getColumnIndexOrThrow(projection[8])
        val bucketIdIndex = data.getColumnIndexOrThrow(projection[9])
        val dateAddedIndex = data.getColumnIndexOrThrow(projection[10])
        val orientationIndex = data.getColumnIndexOrThrow(projection[11])

        val id = data.getLong(idIndex)
        val dateAdded = data.getLong(dateAddedIndex)
        var mimeType = data.getString(mimeTypeIndex)
        val realPath = data.getString(pathIndex)
        // From Android 10 the item path is a content URI: the row id appended to the images,
        // video, audio or general files URI, chosen by MIME prefix. Earlier versions use the DATA
        // file path as it is. realPath keeps the DATA value in both cases.
        var path = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 兼容 Android 10
            val mediaUri = if (mimeType?.startsWith("image") == true) {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else if (mimeType?.startsWith("video") == true) {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            } else if (mimeType?.startsWith("audio") == true) {
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            } else {
                MediaStore.Files.getContentUri("external")
            }
            ContentUris.withAppendedId(mediaUri, id).toString()
        } else  {
            realPath
        }

        mimeType = if (TextUtils.isEmpty(mimeType)) "image/jpeg" else mimeType
        if (mimeType.endsWith("image/*")) {
            var extension = MimeTypeMap.getFileExtensionFromUrl(realPath)
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.getDefault()))
            if(TextUtils.isEmpty(mimeType)){
                var file = File(realPath)
                mimeType = URLConnection.getFileNameMap().getContentTypeFor(file.name)
            }
            mimeType = if (TextUtils.isEmpty(mimeType)) "image/jpeg" else mimeType
        }
        if (mimeType.endsWith("image/*")) {
            return null
        }

        var width = data.getInt(widthIndex)
        var height = data.getInt(heightIndex)
        val orientation = data.getInt(orientationIndex)
        // Rotated media swap dimensions so width and height match the display: a 4000x3000 row
        // with orientation 90 becomes 3000 wide and 4000 high.
        if (orientation == 90 || orientation == 270) {
            width = data.getInt(heightIndex)
            height = data.getInt(widthIndex)
        }

        val duration = data.getLong(durationIndex)
        val size = data.getLong(sizeIndex)
        val parentName = data.getString(bucketIndex);
        var name = data.getString(nameIndex)
        val bucketId = data.getLong(bucketIdIndex)

        // An empty display name falls back to the text after the last slash of realPath, e.g.
        // /sdcard/DCIM/a.jpg gives a.jpg; a path without a slash, or any exception such as a null
        // path, gives an empty name.
        name = if (TextUtils.isEmpty(name)) {
            try {
                // 从路径中取文件名
                var lastIndexOf = realPath.lastIndexOf("/")
                if (lastIndexOf != -1) {
                    realPath.substring(lastIndexOf + 1, realPath.length)
                } else {
                   ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else {
            name
        }

        // path may be a content URI, while realPath is the raw DATA column.
        val item = GmLocalMedia.create()
        item.id = id;
        item.bucketId = bucketId
        item.path = path
        item.realPath = realPath
        item.fileName = name
        item.parentFolderName = parentName
        item.duration = duration
        item.mimeType = mimeType
        item.width = width
        item.height = height
        item.size = size
        item.dateAddedTime = dateAdded

        return item
    }

    /**
     * 加载媒体文件
     */
    @SuppressLint("Range")
    fun loadMedia() {

        //单行记录数据集合
        val medias = ArrayList<GmLocalMedia>()
        //路径集合
        val paths = ArrayList<String>()

        var cursor: Cursor? = null
        // From Android 11 paging goes through a query Bundle with an SQL limit argument; earlier
        // versions append the limit and offset to the sort order string. Both filter to image
        // rows, newest modification first.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
            val selectionArgs = arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString())

            // For page 2 with pageSize 50 this is 50, giving the limit argument "50 offset 50".
            val offset = (page - 1) * pageSize
            val bundle = Bundle().apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                    //获取图片
                    putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                    putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
                    //排序
                    putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        putString(ContentResolver.QUERY_ARG_SQL_LIMIT, "${pageSize} offset ${offset}")
                    }
                }
            }

            cursor = activity.contentResolver.query(contentUri, projection, bundle, null)
        }else {
            cursor = activity.contentResolver.query(
                contentUri,
                projection,
                "${MediaStore.Files.FileColumns.MEDIA_TYPE}=?",
                arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString()),
                "$sortOrder limit $pageSize offset ${(page - 1) * pageSize}"
            )
        }

        // A null cursor loads nothing, which leaves medias empty and so ends paging.
        if(cursor != null){

            // Any failure while reading rows is logged and swallowed; items read before it are
            // still kept, and the cursor is closed in every case.
            try {
                var cursorSize =  cursor!!.count;
                // An empty cursor skips moveToFirst; otherwise rows are walked until moveToNext
                // reports no more.
                if(cursorSize > 0) {

                    cursor!!.moveToFirst()

                    do {
                        val item = cursorToMedia(cursor)
                        if (item != null) {
                            medias.add(item)
                            paths.add(item.availablePath)
                        }
                    } while (cursor!!.moveToNext())
                }

                Log.d("dqs" , ">>>>>>>>>>> " + medias.size)

            } catch (e: Exception) {
                Log.d("dqs" , TextBuilder.of(">>>>>>>>>>> ").append(e.message).toString())
            } finally {
                cursor!!.close()
            }
        }

        // An empty page, whether from no rows, all rows skipped or a failed query, marks the end
        // so the scroll listener stops asking for more.
        if(medias.isEmpty()){
            hasMore = false
        }else{
            mediaList.addAll(medias)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * onPickListener is static, so it is shared by every GalleryFragment instance and persists
     * beyond any one of them.
     */
    companion object GalleryCompanion {

        var onPickListener: ((Uri, String?) -> Unit)? = null
    }
}
