/*
 * Builds the pages of a swipeable pager that shows a list of images, each page inflated from a
 * layout holding a zoomable image view, an information text and an optional caption. The pager
 * calls instantiateItem for each page it needs; the image is loaded there asynchronously with
 * Picasso, from a web URL or a local file, and destroyItem later removes the page. imagesList and
 * caption are read at the same position, so a non-null caption list must hold an entry for every
 * image. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds every page.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.obvalin.R;
import com.obvalin.plugin.TouchImageView;

import java.io.File;
import java.util.ArrayList;

public class ViewAddedImagesAdapter extends PagerAdapter {
	private Activity activity;
	private ArrayList<String> imagesList;
	private final LayoutInflater layoutInflater;
	private final ArrayList<String> caption;

	public ViewAddedImagesAdapter(Activity activity, ArrayList<String> imagesList, ArrayList<String> caption) {
		this.activity = activity;
		this.imagesList = imagesList;
		this.caption = caption;
		layoutInflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}


	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final View customFieldImageView = layoutInflater.inflate(R.layout.list_item_custom_field_image, container, false);
		final String imagePath = imagesList.get(position);

		final TouchImageView imgSnapshot = (TouchImageView) customFieldImageView.findViewById(R.id.imgSnapshot);
		final TextView tvInformation = (TextView) customFieldImageView.findViewById(R.id.tvInformation);
		final TextView tvCaptions = (TextView) customFieldImageView.findViewById(R.id.tvCaptions);

		// The caption shows only when the list exists and this position's entry is non-empty;
		// otherwise tvCaptions keeps the visibility set in the layout and tapping the image does
		// nothing.
		if (caption != null && !caption.get(position).isEmpty()) {
			tvCaptions.setVisibility(View.VISIBLE);
			tvCaptions.setText(caption.get(position));
			// Tapping the image toggles the caption
			imgSnapshot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tvCaptions.setVisibility(tvCaptions.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			});
		}

		// A null path shows a fixed message and skips loading, so the image view stays empty.
		if(imagePath == null){
			tvInformation.setText("Could not load image.");
		} else {
			// On success the information text is left as the layout set it; only a failed load
			// replaces it with the connectivity message.
			Callback callback = new Callback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onError() {
					tvInformation.setText(activity.getString(R.string.internet_connectivity_issue_text));
				}
			};
			// Remote URLs are loaded directly, anything else is treated as a local file path
			if(imagePath.startsWith("http://") || imagePath.startsWith("https://")){
				Picasso.with(activity).load(imagePath).into(imgSnapshot, callback);
			} else{
				Picasso.with(activity).load(new File(imagePath)).into(imgSnapshot, callback);
			}
		}

		// The page is added to the container and returned as its own key, which is what
		// isViewFromObject compares against.
		container.addView(customFieldImageView);
		return customFieldImageView;
	}


	@Override
	public int getCount() {
		return imagesList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (object == view);
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}


	// Forces the pager to recreate its pages whenever the data set changes
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
