/*
 * Runs the screen where a user writes a social post, picks locations and target sources, and
 * attaches a photo, then passes everything to ScheduleSocialPostActivity. Choosing locations in
 * MultiLocationSelectorActivity enables only the sources those locations offer, clears every
 * source selection, and turns on the "Next" menu item. Selecting Twitter or Instagram in the
 * source grid adds a length filter and a live remaining-character counter to the text area;
 * deselecting both removes them. A photo can come from the launching intent, the camera or the
 * gallery; the preview is shown cropped to 4:5. On "Next" the photo file is rewritten in place as
 * a 4:5 crop and its path, the text, the flags and the source list go to the scheduling screen;
 * when that screen reports a post was made, finish() passes the flag back to this screen's caller.
 */
package com.dorlenia.r4e.mobile.application.android.ui.snap_engage.socialPosting;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.MainTabActivity;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.datacontroller.SocialPostingDataController;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.Post;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.ProcessGalleryImage;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.PublishSocialPostPayload;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.Request;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.ScheduledPost;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.SocialLocationMetaDatum;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.SocialPostSource;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.SocialThriftConstants;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.SourceAndUrlMetaDatum;
import com.dorlenia.r4e.mobile.application.android.model.user.Actions;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;
import com.dorlenia.r4e.mobile.application.android.ui.base.AbstractReputationActivity;
import com.dorlenia.r4e.mobile.application.android.ui.snap_engage.contentproviders.CameraImageContentProvider;
import com.dorlenia.r4e.mobile.application.android.ui.snap_engage.socialPosting.custom.GridDividerItemDecoration;
import com.dorlenia.r4e.mobile.application.android.ui.snap_engage.socialPosting.location.MultiLocationSelectorActivity;
import com.dorlenia.r4e.mobile.application.android.userconfig.UserConfigManager;
import com.dorlenia.r4e.mobile.application.android.util.DialogUtil;
import com.dorlenia.r4e.mobile.application.android.util.ReputationDialogUtil;
import com.dorlenia.r4e.mobile.application.android.util.UiUtil;
import com.dorlenia.r4e.mobile.application.android.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The social posting composing screen
 */
public class SocialPostingActivity extends AbstractReputationActivity {

	/**
	 * Read from the launching intent's "posters_name_extra" in onCreate and forwarded unchanged to
	 * the scheduling screen under the same key.
	 */
	private String mPostersName;
	/**
	 * This interface will be used to notify us of source selection events
	 */
	interface SourceSelectedListener {
		/**
		 * This method will be called when a source is clicked, either selected or deselected
		 * @param pSocialPostSource The source that was clicked
		 */
		void onSourceClicked(SocialPostSource pSocialPostSource);
	}
	
	/**
	 * The max character limit for Instagram posts
	 */
	private static int INSTAGRAM_CHARACTER_LIMIT = 2100;
	
	/**
	 * The max character limit for Twitter posts
	 */
	private static int TWITTER_CHARACTER_LIMIT = 280;
	
	/** Whether the twitter source has been selected */
	private boolean mTwitterSourceSelected;
	
	/** Whether the instagram source has been selected */
	private boolean mInstagramSourceSelected;
	
	/** This listener is used to track when the user types text for the Twitter or Instagram tile */
	private TextWatcher mTextChangedListener;
	
	/** The view that has all of the "photo delete" section views */
	private View mPhotoDeleteButton;

	
	/** The text view that shows the remaining characters for Twitter */
	private TextView mNumRemainingTwitterCharacterTextView;
	
	/** The text view that shows the remaining characters for Instagram */
	private TextView mNumRemainingInstagramCharacterTextView;
	
	/** The "container view" that holds the character count info */
	private View mCharacterCountContainer;
	
	/** The recycler view that contains the various sources */
	private RecyclerView mRecyclerView;
	
	/** The recycler view adapter that holds the various sources to display */
	private SocialPostSourceRecyclerViewAdapter mSocialPostSourceRecyclerViewAdapter;
	
	/** The list of (mobile app / social post) sources */
	private ArrayList<SocialPostSource> mSocialPostSources = new ArrayList<>();
	
	/** The image view for the image tile */
	private ImageView mPhotoImageView;
	
	/**
	 * The per-source map of max image file size (in bytes)
	 * Note: the map is initialized in onCreate
	 */
	private HashMap<String, Long> mSourceToImageSizeMap = new HashMap<String, Long>();

	/**
	 * The per-source map of max GIF image file size (in bytes)
	 * Note: the map is initialized in onCreate 
	 */
	private HashMap<String, Long> mSourceToGIFImageSizeMap = new HashMap<String, Long>();
	
	/** Whether a photo has been added to the post */
	private boolean mPhotoAdded;
	
	/** The text entered into the post edit text */
	private TextView mPostTextArea;

	/** The file path for the photo added to the post */
	private String mImageFilePath;
	
	/**
	 * Request codes that onActivityResult uses to tell apart the camera, gallery and
	 * location-selector results; the permission code is matched separately in
	 * onRequestPermissionsResult.
	 */
	private static final int TAKE_PICTURE_FROM_CAMERA_REQUEST_CODE = 2;
	private static final int LOAD_IMAGE_FROM_GALLERY_REQUEST_CODE = 3;
	private static final int MULTI_LOCATION_SELECTOR_REQUEST_CODE = 9;
	private static final int PERMISSION_READ_EXTERNAL_STORAGE_SOCIAL_POST = 1;
	
	/**
	 * POSTMADE_RESPONSE_CODE is the request code used when starting ScheduleSocialPostActivity,
	 * and the extra keys below name the values sent to it; POST_MADE_EXTRA is also the key read
	 * back from its result and written into this screen's own result.
	 */
	public static final int POSTMADE_RESPONSE_CODE = 4;
	public static final String IMAGE_FILE_PATH_EXTRA = "image_file_path_extra";
	public static final String INSTAGRAM_SOURCE_SELECTED_EXTRA = "instagram_source_selected_extra";
	public static final String IMAGE_CROPPED_PATH_EXTRA = "image_cropped_extra";
	public static final String PHOTO_ADDED_EXTRA = "photo_added_extra";
	public static final String POST_TEXT_EXTRA = "post_text_extra";
	public static final String SELECTED_SOCIAL_SOURCE_EXTRA = "selected_social_source_extra";
	public static final String POST_MADE_EXTRA = "post_made_extra";
	public static final String SCHEDULED_POST_EXTRA = "schedule_post_extra";
	
	/** The aspect ratio of whatever image that's loaded */
	private float mImageAspectRatio;
	
	/**
	 * Width 4 to height 5, so 4 / 5 = 0.8; the same pair is used for the on-screen preview crop in
	 * setImage and for the file crop in saveTheCroppedImageToDir.
	 */
	private static final int INSTAGRAM_ASPECT_RATIOX = 4;
	private static final int INSTAGRAM_ASPECT_RATIOY = 5;
	
	/** The selected image file size (that will be posted with the post)  */
	private long mSelectedImageFileSize;

	/** Whether the photo added to the post was cropped */
	private boolean mIsImageCropped = false;

	/** Whether the image should be compressed */
	private boolean mCompressImage;

	/**Whether we sent any post to back end*/
	private boolean mPostMade;

	/** Whether the "Next" menu item is enabled. */
	private boolean mIsShareEnabled;

	/**The path of the cropped image*/
	private String mCroppedImagePath;

	/**Path of the signature drawn for the image*/
	private String mSignatureBitmapPath;

	/**
	 * The init calls must run before setImage, because setImage uses mPhotoImageView, which
	 * initPhotoControls looks up.
	 */
	@Override
	protected void onCreate( Bundle pSavedInstanceState ) {
		super.onCreate( pSavedInstanceState );
		setContentView( R.layout.activity_social_posting );
		setActionBarTitle(getString( R.string.new_post ));
		
		// Default the map with 4MB size
		mSourceToImageSizeMap.put( SocialThriftConstants.SOURCE_ID_FACEBOOK, 4L * 1024L * 1024L );
		// Default the map with 5MB size
		mSourceToImageSizeMap.put( SocialThriftConstants.SOURCE_ID_TWITTER, 5L * 1024L * 1024L );
		// Default the map with 8MB size
		mSourceToImageSizeMap.put( SocialThriftConstants.SOURCE_ID_INSTAGRAM, 8L * 1024L * 1024L );

		// Default the map with 10MB size
		mSourceToGIFImageSizeMap.put( SocialThriftConstants.SOURCE_ID_FACEBOOK, 10L * 1024L * 1024L );
		// Default the map with 15MB size
		mSourceToGIFImageSizeMap.put( SocialThriftConstants.SOURCE_ID_TWITTER, 15L * 1024L * 1024L );
		
		initSources();
		initLocationSelection();
		initPhotoControls();
		initPostingControls();

		// The starting photo path comes from MainTabActivity's camera extra; the signature path
		// and poster name are only stored here and forwarded on "Next".
		Intent intent = getIntent();
		mImageFilePath = intent.getStringExtra(MainTabActivity.CAMERA_IMAGE_PATH_EXTRA);
		setImage(mImageFilePath);
		mSignatureBitmapPath = intent.getStringExtra("signature_image_path_extra");
		mPostersName = intent.getStringExtra("posters_name_extra");
		// Looked up last, which is enough because only the source-click handler and
		// clearCharacterLimits read it, and those run after onCreate has returned.
		mCharacterCountContainer = findViewById(R.id.character_count_container);
	}

	/**
	 * Caches the text area and both counter views; the source-selection code changes their
	 * filters, watchers, text and visibility later.
	 */
	private void initPostingControls() {
		mPostTextArea = (TextView)findViewById( R.id.post_text_area );
		mNumRemainingTwitterCharacterTextView = (TextView)findViewById(R.id.num_remaining_twitter_characters);
		mNumRemainingInstagramCharacterTextView = (TextView)findViewById(R.id.num_remaining_instagram_characters);
	}

	private void initPhotoControls() {
		mPhotoImageView = (ImageView)findViewById(R.id.image);
		mPhotoDeleteButton = findViewById( R.id.delete_photo_button );
		// The delete button clears the photo through removeImage rather than deleting any file on
		// disk.
		mPhotoDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeImage();
			}
		});
	}

	/**
	 * Clearing mImageFilePath makes saveTheCroppedImageToDir return early, and the scheduling
	 * screen then receives a null path with PHOTO_ADDED_EXTRA false.
	 */
	private void removeImage() {
		mPhotoImageView.setImageDrawable(null);
		mPhotoDeleteButton.setVisibility(View.GONE);
		mPhotoImageView.setVisibility(View.GONE);
		mPhotoAdded = false;
		mImageFilePath = null;
	}

	private void initLocationSelection() {
		findViewById(R.id.location_selection_cell).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The selector returns no data the code reads; onActivityResult calls
						// onLocationsSelected, which reads the current selection from
						// SocialPostingDataController.
						Intent intent = new Intent(SocialPostingActivity.this, MultiLocationSelectorActivity.class);
						startActivityForResult(intent, MULTI_LOCATION_SELECTOR_REQUEST_CODE);
						overridePendingTransition(R.anim.right_enter, R.anim.activity_exit);
					}
				});
	}
	
	private void initSources() {
		// Four sources, each starting unselected; list order is grid order, and the list is also
		// what onLocationsSelected enables or disables and what is sent to the scheduling screen.
		mSocialPostSources.add( new SocialPostSource( R.drawable.ic_social_post_facebook, R.drawable.ic_social_post_facebook_grey, false, SocialThriftConstants.SOURCE_ID_FACEBOOK, SocialThriftConstants.SOURCE_NAME_FACEBOOK ) );
		mSocialPostSources.add( new SocialPostSource( R.drawable.ic_social_post_twitter, R.drawable.ic_social_post_twitter_grey, false, SocialThriftConstants.SOURCE_ID_TWITTER, SocialThriftConstants.SOURCE_NAME_TWITTER ) );
		mSocialPostSources.add( new SocialPostSource( R.drawable.ic_social_post_google, R.drawable.ic_social_post_google_grey, false, SocialThriftConstants.SOURCE_ID_GOOGLE_PLUS, SocialThriftConstants.SOURCE_NAME_GOOGLE_PLUS ) );
		mSocialPostSources.add( new SocialPostSource( R.drawable.ic_social_post_instagram, R.drawable.ic_social_post_instagram_grey, false, SocialThriftConstants.SOURCE_ID_INSTAGRAM, SocialThriftConstants.SOURCE_NAME_INSTAGRAM ) );

		// Four columns put all four sources in one row; the divider decoration gets the same span
		// count of 4 so its lines match the grid.
		final GridLayoutManager lLayoutManager = new GridLayoutManager( this, 4 );
		mRecyclerView = (RecyclerView)findViewById( R.id.sources_grid_recycler_view );
		mRecyclerView.setHasFixedSize( true );
		mRecyclerView.setLayoutManager( lLayoutManager );
		GridDividerItemDecoration lGridDividerItemDecoration = new GridDividerItemDecoration( ContextCompat.getDrawable( this, R.drawable.dashboard_tile_grid_line_divider_vertical ), ContextCompat.getDrawable( this, R.drawable.dashboard_tile_grid_line_divider_horizontal ), 4 );
		mRecyclerView.addItemDecoration( lGridDividerItemDecoration );
		mSocialPostSourceRecyclerViewAdapter = new SocialPostSourceRecyclerViewAdapter( mSocialPostSources );
		mRecyclerView.setAdapter( mSocialPostSourceRecyclerViewAdapter );
		// All source clicks reach SourceSelectedListenerImpl, which keeps the Twitter and
		// Instagram limits and counters in step with the selection.
		mSocialPostSourceRecyclerViewAdapter.setSourceSelectedListener( new SourceSelectedListenerImpl() );
	}

	/**
	 * This method is called when the user clicks on one of the source items
	 */
	public class SourceSelectedListenerImpl implements SourceSelectedListener {
		
		/**
		 * isSelected() is read as the state after the click, so true means the source was just
		 * selected and false means it was just deselected.
		 */
		@Override
		public void onSourceClicked(SocialPostSource pSocialPostSource) {
		
			if (pSocialPostSource.getSourceID().equals(SocialThriftConstants.SOURCE_ID_TWITTER)){
				if(pSocialPostSource.isSelected()) {
					// Twitter's 280 limit replaces any Instagram 2100 filter, because both cannot
					// apply at once and 280 is the stricter one.
					InputFilter[] lFilterArray = new InputFilter[1];
					lFilterArray[0] = new InputFilter.LengthFilter(TWITTER_CHARACTER_LIMIT);

					mTwitterSourceSelected=true;
					String lText = mPostTextArea.getText().toString();
					int lPostTextCharacterCount = lText.length();
					// setFilters only governs later edits, so existing text is cut first; for
					// example, 300 characters become the first 280, and the counter then shows 0
					// in the negative colour.
					if(lPostTextCharacterCount > 0 && (lPostTextCharacterCount > TWITTER_CHARACTER_LIMIT )){
						lText = lText.substring(0, TWITTER_CHARACTER_LIMIT);
						mPostTextArea.setText(lText);
					}
					mPostTextArea.setFilters(lFilterArray);

					mNumRemainingTwitterCharacterTextView.setVisibility(View.VISIBLE);
					mCharacterCountContainer.setVisibility(View.VISIBLE);
					int lCount = mPostTextArea.getText().length();
					int remaining = TWITTER_CHARACTER_LIMIT - lCount;
					// The negative colour begins at zero remaining, since the length filter keeps
					// the text from going past the limit.
					if(remaining <= 0){
						mNumRemainingTwitterCharacterTextView.setTextColor(ContextCompat.getColor(SocialPostingActivity.this, R.color.post_remaining_characters_negative));
					} else {
						mNumRemainingTwitterCharacterTextView.setTextColor(ContextCompat.getColor(SocialPostingActivity.this, R.color.post_remaining_characters));
					}
					mNumRemainingTwitterCharacterTextView.setText(String.valueOf(remaining));

					// The watcher recomputes the count from the text area on every change; a
					// 275-character text shows 5, and one more character shows 4.
					mTextChangedListener = new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							int lCount = mPostTextArea.getText().length();
							int remaining = TWITTER_CHARACTER_LIMIT - lCount;
							if (remaining <= 0) {
								mNumRemainingTwitterCharacterTextView.setTextColor(ContextCompat.getColor(SocialPostingActivity.this, R.color.post_remaining_characters_negative));
							} else {
								mNumRemainingTwitterCharacterTextView.setTextColor(ContextCompat.getColor(SocialPostingActivity.this, R.color.post_remaining_characters));
							}
							mNumRemainingTwitterCharacterTextView.setText(String.valueOf(remaining));
						}

						@Override
						public void afterTextChanged(Editable s) {

						}
					};
					// The new watcher is stored in mTextChangedListener, which holds only the most
					// recently created watcher; the removal code below removes the watcher held
					// there.
					mPostTextArea.addTextChangedListener(mTextChangedListener);
				}
				else{
					// With Instagram not selected, the filter array is emptied so text length is
					// no longer limited and the held watcher is detached.
					mTwitterSourceSelected=false;
					if(!mInstagramSourceSelected){
						InputFilter[] lFilterArray = new InputFilter[0];
						mPostTextArea.setFilters(lFilterArray);
						if(mTextChangedListener != null){
							mPostTextArea.removeTextChangedListener(mTextChangedListener);
						}
					}
					else{
						// If Instagram is still selected, setInstagramCharacterLimit sees Twitter
						// as unselected and installs the 2100 filter and a new Instagram watcher.
						setInstagramCharacterLimit();
					}
					// The shared container hides only when the Instagram counter is also hidden,
					// so one visible counter keeps it shown.
					mNumRemainingTwitterCharacterTextView.setVisibility(View.GONE);
					if(mNumRemainingInstagramCharacterTextView.getVisibility() == View.GONE) {
						mCharacterCountContainer.setVisibility(View.GONE);
					}

				}
			}
			else if (pSocialPostSource.getSourceID().equals(SocialThriftConstants.SOURCE_ID_INSTAGRAM)){
				// setInstagramCharacterLimit also sets mInstagramSourceSelected, which the
				// deselect branches and openScheduledPostActivity read.
				if(pSocialPostSource.isSelected()){
					setInstagramCharacterLimit();

				}
				else{
					// The filter is dropped only when Twitter is not selected; otherwise Twitter's
					// 280 filter stays in force.
					mInstagramSourceSelected=false;
					if(!mTwitterSourceSelected){
						InputFilter[] lFilterArray = new InputFilter[0];
						mPostTextArea.setFilters(lFilterArray);
						if(mTextChangedListener != null){
							mPostTextArea.removeTextChangedListener(mTextChangedListener);
						}
					}
					// Mirrors the Twitter branch: the container hides only when both counters are
					// hidden.
					mNumRemainingInstagramCharacterTextView.setVisibility(View.GONE);
					if(mNumRemainingTwitterCharacterTextView.getVisibility() == View.GONE) {
						mCharacterCountContainer.setVisibility(View.GONE);
					}
				}
			}
			else{
				// Clicks on Facebook or Google+ change no limits; they only clear limits and
				// counters, and only when neither limited source is selected.
				if(!mTwitterSourceSelected && !mInstagramSourceSelected) {
					clearCharacterLimits();
				}
			}

		}
		
	}

	private void checkInstagramAspectRatio() {
		// Instagram expects a 4:5 (0.8) aspect ratio
		if(mImageAspectRatio!=.8) {
			mPhotoImageView.setImageBitmap(Util.createCroppedBitmapForAspectRatio( mImageFilePath, SocialPostingActivity.this, INSTAGRAM_ASPECT_RATIOX, INSTAGRAM_ASPECT_RATIOY ));
			mIsImageCropped = true;
		}
	}
	/** Drops the length filter, the last text watcher and both counters. */
	private void clearCharacterLimits() {
		InputFilter[] lFilterArray = new InputFilter[0];
		mPostTextArea.setFilters(lFilterArray);
		// Only the watcher held in the field is removed; the selection flags are not touched here,
		// so callers reset them themselves.
		if(mTextChangedListener != null){
			mPostTextArea.removeTextChangedListener(mTextChangedListener);
		}
		mNumRemainingTwitterCharacterTextView.setVisibility(View.GONE);
		mNumRemainingInstagramCharacterTextView.setVisibility(View.GONE);
		mCharacterCountContainer.setVisibility(View.GONE);
	}

	/**
	 * Installs the 2100-character filter only when Twitter is not selected, because Twitter's 280
	 * filter is stricter and must stay; the Instagram counter is still shown either way.
	 */
	private void setInstagramCharacterLimit(){
		mInstagramSourceSelected=true;
		if(!mTwitterSourceSelected) {
			InputFilter[] lFilterArray = new InputFilter[1];
			lFilterArray[0] = new InputFilter.LengthFilter(INSTAGRAM_CHARACTER_LIMIT);
			mPostTextArea.setFilters(lFilterArray);
		}
		mNumRemainingInstagramCharacterTextView.setVisibility(View.VISIBLE);
		mCharacterCountContainer.setVisibility(View.VISIBLE);

		// The remaining count is computed from the text as it stands now; for example, 2000
		// characters gives 100.
		int lCount = mPostTextArea.getText().length();
		int remaining = INSTAGRAM_CHARACTER_LIMIT - lCount;
		if(remaining <= 0){
			mNumRemainingInstagramCharacterTextView.setTextColor(ContextCompat.getColor(SocialPostingActivity.this, R.color.post_remaining_characters_negative));
		} else {
			mNumRemainingInstagramCharacterTextView.setTextColor(ContextCompat.getColor(SocialPostingActivity.this, R.color.post_remaining_characters));
		}
		mNumRemainingInstagramCharacterTextView.setText(String.valueOf(remaining));

		// The Instagram watcher replaces the one held in mTextChangedListener, so deselect code
		// can remove only this latest watcher.
		mTextChangedListener = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int lCount = mPostTextArea.getText().length();
				int remaining = INSTAGRAM_CHARACTER_LIMIT - lCount;
				if (remaining <= 0) {
					mNumRemainingInstagramCharacterTextView.setTextColor(ContextCompat.getColor(SocialPostingActivity.this, R.color.post_remaining_characters_negative));
				} else {
					mNumRemainingInstagramCharacterTextView.setTextColor(ContextCompat.getColor(SocialPostingActivity.this, R.color.post_remaining_characters));
				}
				mNumRemainingInstagramCharacterTextView.setText(String.valueOf(remaining));
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		mPostTextArea.addTextChangedListener(mTextChangedListener);
	}

	private void startGalleryActivity() {
		if (checkPermissions())
		{
			openGallery();
		}
	}

	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, LOAD_IMAGE_FROM_GALLERY_REQUEST_CODE);
	}

	/**
	 * This method checks if read external storage permission is already granted or not. If not then it asks for the permission from user.
	 * @return boolean flag to indicate if app can use the feature or not
	 */
	private boolean checkPermissions() {
		boolean useGallery = true;

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(SocialPostingActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ_EXTERNAL_STORAGE_SOCIAL_POST);
				useGallery = false;
			}
		}
		return useGallery;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// When the request is cancelled, grantResults is empty, so the length check comes
			// before reading grantResults[0].
			case PERMISSION_READ_EXTERNAL_STORAGE_SOCIAL_POST:
                // If request cancelled, the result arrays are empty
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openGallery();
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(SocialPostingActivity.this);
					builder.setMessage("We want to use access your image")
							.setCancelable(false)
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(final DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
					openGallery();
				}
		}
	}

	@Override
	public void onActivityResult( int pRequestCode, int pResultCode, Intent pData ) {
		// The location result is handled only when it is RESULT_OK; the camera and gallery results
		// also need RESULT_OK, so a cancelled pick leaves the current photo in place.
		if (pResultCode == RESULT_OK && pRequestCode == MULTI_LOCATION_SELECTOR_REQUEST_CODE) {
			onLocationsSelected();
		}
		else if( pRequestCode == TAKE_PICTURE_FROM_CAMERA_REQUEST_CODE && pResultCode == RESULT_OK)
			onPhotoTaken();
        else if(pRequestCode == LOAD_IMAGE_FROM_GALLERY_REQUEST_CODE && pResultCode == RESULT_OK)
            onPhotoSelectedFromGallery(pData);
        else if(pRequestCode == POSTMADE_RESPONSE_CODE && pResultCode == RESULT_OK)
        	if (pData.getBooleanExtra(SocialPostingActivity.POST_MADE_EXTRA,false)) {
				// The screen closes only when the scheduling screen reports that a post was made;
				// finish() then copies mPostMade into this screen's result.
				mPostMade = pData.getBooleanExtra(POST_MADE_EXTRA, false);
				finish();
			}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_next, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// "Next" is the only handled item; any other item goes to the superclass.
			case R.id.menu_next:
				openScheduledPostActivity();
				return true;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The sources list goes inside a nested Bundle stored under SELECTED_SOCIAL_SOURCE_EXTRA, so
	 * the receiver must first get that Bundle and then the serializable under the same key; each
	 * source carries its own selected and enabled flags.
	 */
	private void openScheduledPostActivity(){
		// The file is rewritten before the intent is built, so the path sent under
		// IMAGE_FILE_PATH_EXTRA already points to the 4:5 cropped JPEG, whichever sources are
		// selected.
		saveTheCroppedImageToDir();
		Intent intent = new Intent(SocialPostingActivity.this,ScheduleSocialPostActivity.class);
		intent.putExtra(INSTAGRAM_SOURCE_SELECTED_EXTRA,mInstagramSourceSelected);
		intent.putExtra(IMAGE_FILE_PATH_EXTRA,mImageFilePath);
		intent.putExtra("signature_image_path_extra",mSignatureBitmapPath);
		intent.putExtra("posters_name_extra", mPostersName);
		intent.putExtra(PHOTO_ADDED_EXTRA,mPhotoAdded);
		intent.putExtra(POST_TEXT_EXTRA,mPostTextArea.getText().toString());
		intent.putExtra(IMAGE_CROPPED_PATH_EXTRA,mCroppedImagePath);
		Bundle bundle = new Bundle();
		bundle.putSerializable(SELECTED_SOCIAL_SOURCE_EXTRA,mSocialPostSources);
		intent.putExtra(SELECTED_SOCIAL_SOURCE_EXTRA,bundle);

		// The result comes back through onActivityResult under POSTMADE_RESPONSE_CODE.
		startActivityForResult(intent,POSTMADE_RESPONSE_CODE);
	}

	/**
	 * Crops the selected image to the 4:5 aspect ratio and writes the cropped image bits back to its file.
	 * Only called after selecting the check icon (NEXT).
	 */
	private void saveTheCroppedImageToDir() {
		// A deleted photo leaves nothing to crop.
		if (mImageFilePath == null) {
			return;
		}
		try {
			// The no-downsample variant is used here, unlike the preview in setImage.
			Bitmap croppedImage = Util.createCroppedBitmapForAspectRatioNoDownSample( mImageFilePath, SocialPostingActivity.this, INSTAGRAM_ASPECT_RATIOX, INSTAGRAM_ASPECT_RATIOY );
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// JPEG at quality 100, so the file keeps the same path but now holds JPEG data even if
			// the photo had another format before.
			croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			byte[] byteArray = bytes.toByteArray();
			// Deleting and re-creating the file at the same path keeps mImageFilePath valid, with
			// the cropped bytes replacing the old ones.
			File myFile = new File(mImageFilePath);
			if(myFile.exists()) {
				myFile.delete();
			}
			myFile.createNewFile();
			FileOutputStream fos = new FileOutputStream( myFile );
			fos.write(byteArray);
			fos.flush();
			fos.close();
			croppedImage.recycle();

		} catch (IOException e) {
			// An IOException is only printed, and the intent is still sent with the same path.
			e.printStackTrace();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// mIsShareEnabled starts false and is set to true in onLocationsSelected, whose
		// invalidateOptionsMenu call makes the system run this method again.
		menu.findItem(R.id.menu_next).setEnabled(mIsShareEnabled);
		return super.onPrepareOptionsMenu(menu);
	}

	private void post() {

		ResponseListener<ConnectionResponse> lResponseListener = new ResponseListener<ConnectionResponse>() {
			
			@Override
			public void onRequestComplete( ConnectionResponse pResponse ) {
				if( !isFinishing() ) {
					showProgress( false );
					Actions lActions = UserConfigManager.UserConfigManagerInstance.getActions();
					DialogUtil.CustomDialogClickListener lCustomDialogClickListener = new DialogUtil.CustomDialogClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog) {
							finish();
						}
					};
					
					if (lActions != null && lActions.getSocialPublishingPostsAutoApprove() != null
							&& lActions.getSocialPublishingPostsAutoApprove()) {
						ReputationDialogUtil.createMajorCustomAlertDialog(SocialPostingActivity.this,
								getString(R.string.post_successful_approved),
								lCustomDialogClickListener, R.drawable.ic_dialog_success);
					} else {
						ReputationDialogUtil.createMajorCustomAlertDialog(SocialPostingActivity.this,
								getString(R.string.post_successful_pending_approval),
								lCustomDialogClickListener, R.drawable.ic_dialog_success);
					}
					
					mPostTextArea.setText( "" );
					mPhotoImageView.setImageDrawable( null );
				}
			}
			
			@Override
			public void onError( int pReturnCode, String pMessage ) {
				if( !isFinishing() ) {
					showProgress( false );
					DialogUtil.createMajorCustomAlertDialog( SocialPostingActivity.this, getString( R.string.error_failed_to_publish_post ), false );
				}
			}
		};
		
		List<String> lSelectedSources = new ArrayList<>();
		for( SocialPostSource lSocialPostSource : mSocialPostSources ) {
			if( lSocialPostSource.isSelected() )
				lSelectedSources.add( lSocialPostSource.getSourceID() );
		}
		
		if( lSelectedSources.isEmpty() ) {
			android.app.AlertDialog lAlertDialog = new android.app.AlertDialog.Builder( this ).create();
			lAlertDialog.setMessage(getString(R.string.error_social_post_no_sources_selected));
			lAlertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	dialog.dismiss();
	                    }
	                });
			lAlertDialog.show();
			return;
		}

		if(mInstagramSourceSelected && !mPhotoAdded){
			android.app.AlertDialog lAlertDialog = new android.app.AlertDialog.Builder( this ).create();
			lAlertDialog.setMessage(getString(R.string.error_no_photo_instagram_post));
			lAlertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			lAlertDialog.show();
			return;
		}

		Post lNewPost = new Post();
		lNewPost.setText( mPostTextArea.getText().toString() );
		if (lSelectedSources.contains(SocialThriftConstants.SOURCE_ID_TWITTER)) {
			lNewPost.setTContent(mPostTextArea.getText().toString());
		}
		
		ScheduledPost lScheduledPost = new ScheduledPost();
		lScheduledPost.setCreatedDate( System.currentTimeMillis() );
		lScheduledPost.setScheduleDate( System.currentTimeMillis() );
		lScheduledPost.setPost( lNewPost );
		lScheduledPost.setSources( lSelectedSources );
		
		SocialPostingDataController lSocialPostingDataController = SocialPostingDataController.getInstance( getApplicationContext() );
		List< SocialLocationMetaDatum > lSocialLocationMetaData = lSocialPostingDataController.getLocations();
		List< String > lLocationCodes = new ArrayList<>();
		for( SocialLocationMetaDatum lSocialLocationMetaDatum : lSocialLocationMetaData ) {
			if( lSocialLocationMetaDatum.isSelected() )
				lLocationCodes.add( lSocialLocationMetaDatum.getLocationCode() );
		}

		Request lRequest = new Request();
		lRequest.setLocationCodes( lLocationCodes );
		lRequest.setScheduledPost( lScheduledPost );
		
		PublishSocialPostPayload lPublishSocialPostPayload = new PublishSocialPostPayload();
		lPublishSocialPostPayload.setTenantId(UserSessionManager.UserSessionManagerInstance.getSession().getUser().getTenantID());
		lPublishSocialPostPayload.setRequest( lRequest );
		
		SocialPostingDataController.getInstance( getApplicationContext() ).publishSocialPost( this, lResponseListener, lPublishSocialPostPayload, mImageFilePath, mSignatureBitmapPath, mPostersName);
		showProgress( true );
	}
	
	/**
	 * Counts the selected locations, gathers the sources they offer, and rebuilds the source grid
	 * from that set; every source ends up deselected.
	 */
	private void onLocationsSelected() {
		SocialPostingDataController lSocialPostingDataController = SocialPostingDataController.getInstance( getApplicationContext() );
		List< SocialLocationMetaDatum > lSocialLocationMetaData = lSocialPostingDataController.getLocations();
		int lCount = 0;
		Set< String > lSourcesAvailable = new LinkedHashSet<>();
		int lCountTwitterLocations = 0;
		for( SocialLocationMetaDatum lSocialLocationMetaDatum : lSocialLocationMetaData ) {
			if( lSocialLocationMetaDatum.isSelected() ) {
				lCount++;
				// The LinkedHashSet drops duplicates, so a source offered by several locations is
				// added once, while each Twitter entry still raises lCountTwitterLocations.
				for (SourceAndUrlMetaDatum lSocialPostSource : lSocialLocationMetaDatum.getSourceAndUrlMetaData()) {
					if (lSocialPostSource.getSource().equals(SocialThriftConstants.SOURCE_ID_TWITTER))
						lCountTwitterLocations++;
					lSourcesAvailable.add(lSocialPostSource.getSource());
				}
			}
		}
		// Each source is disabled and deselected first and then re-enabled only if some selected
		// location offers it; with no location selected, all four stay disabled.
		for (SocialPostSource lSocialPostSource : mSocialPostSources) {
			lSocialPostSource.setEnabled(false);
			lSocialPostSource.setSelected(false);
			if (lSourcesAvailable.contains(lSocialPostSource.getSourceID()))
				lSocialPostSource.setEnabled(true);
		}
		// With every source unselected, no character limit or counter is left either.
		mTwitterSourceSelected = false;
		mInstagramSourceSelected = false;
		clearCharacterLimits();

		// The label and the "Next" item change only when at least one location is selected; with
		// zero selected, both keep their earlier state.
		TextView locationLabel = (TextView)findViewById(R.id.selected_location_label);
		if (lCount > 0) {
			mIsShareEnabled = true;
			invalidateOptionsMenu();
			if (lCount == 1){
				locationLabel.setText(String.valueOf(lCount)+" "+getString(R.string.single_location));
			} else {
				locationLabel.setText(String.valueOf(lCount)+" "+getString(R.string.multiple_location));
			}
		}
		
		// The Twitter alert needs both more than one location and more than one Twitter entry; for
		// example, 3 locations with 2 offering Twitter turns it on, while 3 locations with 1
		// Twitter entry turns it off.
		if (lCount > 1 && lCountTwitterLocations > 1) {
			mSocialPostSourceRecyclerViewAdapter.setShowTwitterAlert(true);
		} else {
			mSocialPostSourceRecyclerViewAdapter.setShowTwitterAlert(false);
		}
		// Refreshes the grid so the changed enabled and selected flags and the alert setting are
		// drawn.
		mSocialPostSourceRecyclerViewAdapter.notifyDataSetChanged();
	}

	@Override
	public String getAnalyticsClassName() {
		return null;
	}

	@Override
	public void onBackPressed() {
		// Back goes through finish() so the result intent and the refresh flag are set on this
		// path too.
		finish();
	}

	@Override
	public void finish() {
		hideKeyboard();
		// Always returns RESULT_OK, with POST_MADE_EXTRA carrying mPostMade, which is true only
		// after the scheduling screen reported a post; the data controller is also told to
		// refresh.
		SocialPostingDataController.getInstance( getApplicationContext() ).setShouldRefreshData( true );
		Intent data = new Intent();
		data.putExtra(POST_MADE_EXTRA, mPostMade);
		setResult(RESULT_OK, data);
		super.finish();
	}
	
	protected void startCameraActivity() {
		// Without an app that can take pictures, a toast is shown and no intent is sent.
		if (!Util.isThereAnAppAndCameraToTakePictures( this )) {
			Toast.makeText(getBaseContext(), getString(R.string.no_camera_installed_error), Toast.LENGTH_LONG).show();
			return;
		}
		Intent takePictureIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
		// The camera app writes to the content provider's URI; onPhotoTaken then looks for the
		// image in the app's files directory under CameraImageContentProvider.IMAGE_NAME.
		takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT, CameraImageContentProvider.CONTENT_URI);
		startActivityForResult( takePictureIntent, TAKE_PICTURE_FROM_CAMERA_REQUEST_CODE );
	}
	
	protected void onPhotoTaken() {
		// A missing file after RESULT_OK leaves the current photo unchanged and shows an error
		// toast.
		File imageFile = new File( getFilesDir(), CameraImageContentProvider.IMAGE_NAME );
		if( !imageFile.exists() )
			Toast.makeText( getBaseContext(), "Error while capturing image", Toast.LENGTH_LONG ).show();
		else {
			setImage(imageFile.getAbsolutePath());
		}
	}

	private void showImageSizeError(long pImageSize, String pDisplayNames) {
		String message = getString(R.string.image_file_size_error, Formatter.formatFileSize(this,pImageSize) ,pDisplayNames);
		UiUtil.showErrorSnackBar(findViewById(R.id.main_social_posting_container), message, this);
	}

	/**
	 * Only the preview is cropped to 4:5; the file on disk stays unchanged until
	 * saveTheCroppedImageToDir runs on "Next".
	 */
	private void setImage(String pImageFilePath){
		mPhotoAdded = true;
		mImageFilePath = pImageFilePath;

		mPhotoImageView.setVisibility(View.VISIBLE);
		mPhotoImageView.setImageBitmap(Util.createCroppedBitmapForAspectRatio(mImageFilePath, SocialPostingActivity.this, INSTAGRAM_ASPECT_RATIOX, INSTAGRAM_ASPECT_RATIOY));
	}
	
	private void onPhotoSelectedFromGallery( Intent pIntent ) {
		// ProcessGalleryImage turns the returned content URI into a file path and hands it to the
		// listener, which shows it via setImage; on failure a generic snackbar appears and the
		// current photo stays.
		Uri lResultUri = pIntent.getData();
		ResponseListener< String > lResponseListener = new ResponseListener< String >() {
			
			@Override
			public void onRequestComplete( String pImageFilePath ) {
				setImage(pImageFilePath);
			}
			
			@Override
			public void onError( int pReturnCode, String pMessage ) {
				UiUtil.showErrorSnackBar(findViewById(R.id.main_social_posting_container), R.string.GENERIC_ERROR, SocialPostingActivity.this);
			}
		};
		ProcessGalleryImage lProcessGalleryImage = new ProcessGalleryImage( this, lResultUri, lResponseListener );
		lProcessGalleryImage.processImage();
	}
}
