/*
 * Grid adapter for background thumbnails that puts a tick on the selected position. Position 0
 * gets a black background. With more than two items the last entry shows an add icon, and the
 * entries between load downscaled images from external storage. With two items or fewer, position
 * 1 shows the add icon. Each image is decoded in two passes: first only its bounds are read, then
 * it is decoded with a sample size fitted to the thumbnail.
 */
package com.talletec.waver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

public class ThumbnailAdapter extends ArrayAdapter{

	/**
	 * Static, so the context of the most recently built adapter is the one every instance uses for
	 * inflation.
	 */
	private static Context appContext = null;
	List items;
	/**
	 * The position that shows the tick; changing it through setSelectedPosition makes the grid
	 * redraw.
	 */
	int selectedPosition;
	
	public ThumbnailAdapter(Context context, List items,int selectedPosition){
		super(context,R.layout.listview_item_row ,items);
		appContext = context;
		this.items = items;
		this.selectedPosition = selectedPosition;
		}
	
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
		
		final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    // Example: a 4000x3000 image with 150x150 requested is landscape, so the shorter side
	    // gives round(3000/150) = 20. An image no larger than requested keeps 1. A result of 0, as
	    // for a 1000x50 image, is treated by BitmapFactory as 1.
	    if (height > reqHeight || width > reqWidth) {
	
	        // Calculate ratios of height and width to requested height and width
	        if (width > height) {
	            inSampleSize = Math.round((float)height / (float)reqHeight);
	        } else{
	        	inSampleSize = Math.round((float)width / (float)reqWidth);
	        }
	    }
	    return inSampleSize;
	}
	
	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight){
		
		// First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    // This pass only fills outWidth and outHeight; no pixels are decoded.
	    BitmapFactory.decodeFile(path, options);
	
	    // Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	
	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    // BitmapFactory returns null when the file cannot be decoded, and that null is passed on
	    // to the caller.
	    return BitmapFactory.decodeFile(path, options);
	}
	
	
	public void setSelectedPosition(int position){
		selectedPosition = position;
		// notifyDataSetChanged makes the grid call getView again, which moves the tick to the new
		// position.
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		
		LayoutInflater thumbInflater = (LayoutInflater)appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = thumbInflater.inflate(R.layout.gridview_item_row, null);
		
		ImageView myImageView = (ImageView)view.findViewById(R.id.imageView1);
		ImageView tickView = (ImageView)view.findViewById(R.id.imageView2);
		
		if(position == selectedPosition)
			tickView.setVisibility(View.VISIBLE);
		else
			tickView.setVisibility(View.INVISIBLE);
		
		// with more than two items the last one is the "add" entry and the others are saved thumbnails
		if(items.size() > 2 && position != 0){
			// Example with four items: position 0 is black, positions 1 and 2 load images, and
			// position 3 shows the add icon. Images are read as <external
			// storage>/Android/data/com.talletec.waver/<item>.jpg at 150x150.
			if(position == items.size() - 1){
				myImageView.setImageResource(R.drawable.ic_action_new);
				myImageView.setScaleType(ImageView.ScaleType.CENTER);
			} else
				myImageView.setImageBitmap(decodeSampledBitmap(Environment.getExternalStorageDirectory()+"/Android/data/com.talletec.waver/"+items.get(position)+".jpg", 150, 150));
		}
		else if(position ==1)
			myImageView.setImageResource(R.drawable.ic_action_new);
		// Position 0 shows no image, only a black background.
		if(position == 0)
			myImageView.setBackgroundColor(Color.BLACK);
		return view;
	}
}
