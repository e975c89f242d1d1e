/*
 * Shows a custom field's images as rounded thumbnails, with a placeholder, loaded by Picasso from
 * either a web URL or a local file path. A progress overlay is visible only while an item's event
 * is UPLOADING. Tapping a thumbnail opens AddImagesDialog over the paths of all images, starting
 * at the tapped one. The delete control is hidden for read-only fields. Tapping it refuses with a
 * snackbar while the item's event is not idle, and otherwise asks for confirmation before passing
 * the deletion to the VerificationActivity.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.obvalin.R;
import com.obvalin.activities.VerificationActivity;
import com.obvalin.appdata.Constants;
import com.obvalin.dialog.AddImagesDialog;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.model.CustomField;
import com.obvalin.model.ImageListItem;
import com.obvalin.plugin.RoundedCornerTransform;
import com.obvalin.utility.Utils;

import java.io.File;
import java.util.ArrayList;

public class SignupTemplateImageAdapter extends RecyclerView.Adapter<SignupTemplateImageAdapter.ViewHolder> {
	
	private ArrayList<ImageListItem> imagesList;
	
	private VerificationActivity activity;
	
	private final CustomField customField;

	
	public SignupTemplateImageAdapter(VerificationActivity activity, @NonNull ArrayList<ImageListItem> imagesList, CustomField customField) {
		this.imagesList = imagesList;
		this.activity = activity;
		this.customField = customField;

		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Context context = parent.getContext();
		View taskItem = LayoutInflater.from(context).inflate(R.layout.horizontal_scroll_image_item, parent, false);
		return new ViewHolder(taskItem);
	}
	
	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
		final ImageListItem addImageItem = imagesList.get(position);
		String image = addImageItem.getImageUrl();
		
		// Only the UPLOADING event shows the overlay; every other event hides it. This row may be
		// a recycled view, so the visibility is set on each bind.
		viewHolder.rlProgressBar.setVisibility(addImageItem.getEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);
		
		if (image.startsWith("https://") || image.startsWith("http://")) {
			Picasso.with(activity)
					.load(image)
					.transform(new RoundedCornerTransform())
				.placeholder(R.mipmap.image_placeholder)
					.into(viewHolder.imgSnapshot);
			
		} else {
			Picasso.with(activity)
					.load(new File(image))
					.transform(new RoundedCornerTransform())
				.placeholder(R.mipmap.image_placeholder)
					.into(viewHolder.imgSnapshot);
		}
		
		viewHolder.imgSnapshot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position captured when the row was bound is the one passed to the dialog and
				// to the delete check.
				viewImages(position);
			}
		});

		// A null customField counts as editable, so the delete control stays visible.
		if (customField != null && customField.isReadOnly())
		{
			viewHolder.rlDeleteImage.setVisibility(View.GONE);
		} else{
			viewHolder.rlDeleteImage.setVisibility(View.VISIBLE);
		}
		viewHolder.rlDeleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkDeleteStatus(position);
			}
		});
	}
	
	@Override
	public int getItemCount() {
		return imagesList.size();
	}

	private void viewImages(int position) {
		ArrayList<String> imageListUrl = new ArrayList<>();
		// Collects the URL or path of every image so the dialog can page through all of them while
		// opening at the tapped one.
		for (ImageListItem imageListItem : imagesList)
		{
			imageListUrl.add(imageListItem.getImageUrl());
		}
		
		new AddImagesDialog.Builder(activity)
			.images(imageListUrl)
			.title("Images")
			.position(position)
			.build().show();
	}

	/**
	 * <p>
	 * Call this method before deleting an image, this will also tell user is image is being upload or deleted
	 * If image is being syncing it will not allow deleting of the image.
	 * </p>
	 */
	public void checkDeleteStatus(final int position) {
		final ImageListItem addImageItem = imagesList.get(position);
		// For a busy item, every "..." is stripped from the event's message and the result is
		// wrapped. For example, "Uploading..." becomes "Please wait: Uploading is in progress...".
		if (!addImageItem.getEvent().isIdle()) {
			String message = addImageItem.getEvent().getMessage().replace("...", "");
			message = "Please wait: " + message + " is in progress...";
			Utils.snackBar(activity, message, 2);
		} else {
			new OptionsDialog.Builder(activity)
					.message(R.string.delete_this_image_text)
					.listener(new OptionsDialog.Listener() {
						@Override
						public void performPositiveAction(int purpose, Bundle backpack) {
							// The field's index in the activity's signup template is set before
							// the delete call, which receives only the image position.
							activity.setCustomFieldPosition(activity.getSignupTemplate().indexOf(customField));
							activity.deleteCustomFieldImage(position);
						}
						
						@Override
						public void performNegativeAction(int purpose, Bundle backpack) {
						}
					})
					.build().show();
		}
	}
	
	
	public class ViewHolder extends RecyclerView.ViewHolder {
		
		private View snapshotView;
		
		private ImageView imgSnapshot;
		
		private RelativeLayout rlProgressBar;

		private RelativeLayout rlDeleteImage;
		
		/**
		 * Looks up the thumbnail, progress overlay and delete control once per holder so binding
		 * can reuse them.
		 */
		public ViewHolder(View itemView) {
			super(itemView);
			snapshotView = itemView;
			imgSnapshot = (ImageView) snapshotView.findViewById(R.id.imgSnapshot);
			rlProgressBar = (RelativeLayout) snapshotView.findViewById(R.id.rlProgress);

			rlDeleteImage = (RelativeLayout) snapshotView.findViewById(R.id.rlDeleteImage);
		}
	}
	
}
