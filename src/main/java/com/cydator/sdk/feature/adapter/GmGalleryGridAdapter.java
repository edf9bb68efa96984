/*
 * Feeds a GridView from the given media list. Each cell is a square ImageView sized to the grid's
 * column width, showing a thumbnail loaded by the media's id. Clicking a cell passes its
 * GmLocalMedia to the ValueProvider. The list is the caller's own object, so the grid shows
 * changes to it only after notifyDataSetChanged.
 */
package com.cydator.sdk.feature.adapter;

import android.app.Activity;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.cydator.func.ValueProvider;
import com.cydator.sdk.feature.model.GmLocalMedia;

import java.util.ArrayList;

/** The gallery's grid: a square thumbnail per image; a tap hands the image to onPick. */
public class GmGalleryGridAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<GmLocalMedia> items;
    private final ValueProvider onPick;

    public GmGalleryGridAdapter(Activity activity, ArrayList<GmLocalMedia> items, ValueProvider onPick) {
        this.activity = activity;
        this.items = items;
        this.onPick = onPick;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GmLocalMedia getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The media's id serves as the row id; it is the same id the thumbnail lookup uses.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled: a reused view keeps the size and scale type it was made with, and
        // only its image and click target change.
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(activity);
            // Assumes parent is a GridView. The column width is read once, when the cell is made,
            // and used for both sides; for example, a 270 px column gives a 270 by 270 cell.
            int side = ((GridView) parent).getColumnWidth();
            image.setLayoutParams(new AbsListView.LayoutParams(side, side));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        GmLocalMedia media = items.get(position);
        // The thumbnail is loaded synchronously on every bind, and no cache is kept.
        image.setImageBitmap(thumbnail(media));
        // The listener is replaced on every bind, so a recycled cell picks the media now at its
        // position.
        image.setOnClickListener(v -> onPick.provide(media));
        return image;
    }

    private Bitmap thumbnail(GmLocalMedia media) {
        try {
            // From API 29 on, ContentResolver.loadThumbnail is asked for a 256 by 256 thumbnail of
            // the content URI built from the external images URI plus the id. Older versions use
            // the MINI_KIND MediaStore thumbnail instead.
            if (Build.VERSION.SDK_INT >= 29) {
                return activity.getContentResolver().loadThumbnail(
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media.id),
                        new Size(256, 256), null);
            }
            return MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(), media.id,
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
        } catch (Exception e) {
            // Any exception leaves the cell with a null bitmap, so the image shows nothing.
            return null;
        }
    }
}
