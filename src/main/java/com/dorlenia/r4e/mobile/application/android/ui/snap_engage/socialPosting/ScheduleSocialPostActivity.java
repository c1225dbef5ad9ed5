/*
 * Lets the user either publish a prepared social post at once or choose a future date, time and
 * timezone for it, and then sends it. onCreate reads the post text, image paths, poster details
 * and chosen sources from the launching Intent. Its click handlers update the shared date fields,
 * mScheduleDateSelected and mESTTimezoneSelected. The post menu item runs post(), which validates
 * the sources, wraps a ScheduledPost in a Request and a PublishSocialPostPayload, and passes it to
 * SocialPostingDataController with a listener that shows the outcome. finish always returns
 * RESULT_OK with an extra saying whether a post went through.
 */
package com.dorlenia.r4e.mobile.application.android.ui.snap_engage.socialPosting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.PopupMenu;

import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.datacontroller.SocialPostingDataController;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.Post;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.PublishSocialPostPayload;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.Request;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.ScheduledPost;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.SocialLocationMetaDatum;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.SocialPostSource;
import com.dorlenia.r4e.mobile.application.android.model.socialPosting.SocialThriftConstants;
import com.dorlenia.r4e.mobile.application.android.model.user.Actions;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;
import com.dorlenia.r4e.mobile.application.android.ui.base.AbstractReputationActivity;
import com.dorlenia.r4e.mobile.application.android.userconfig.UserConfigManager;
import com.dorlenia.r4e.mobile.application.android.util.DialogUtil;
import com.dorlenia.r4e.mobile.application.android.util.ReputationDialogUtil;
import com.dorlenia.r4e.mobile.application.android.util.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ScheduleSocialPostActivity extends AbstractReputationActivity {
    /**
     * Read only by onPrepareOptionsMenu, where it enables or disables the post menu item.
     */
    private boolean mIsShareEnabled = true;
    private boolean mPhotoAdded;
    private boolean mInstagramSourceSelected;
    /**
     * True after a future date has been accepted and false after "publish now" is tapped. post()
     * uses it to choose between a scheduled and an immediate send, and to pick the success
     * message.
     */
    private boolean mScheduleDateSelected;
    /**
     * Set by the timezone popup when a New York entry is chosen. post() then appends a fixed UTC
     * offset to the schedule string.
     */
    private boolean mESTTimezoneSelected;
    /**
     * Becomes true only in the success callback, and finish reports it back to the caller.
     */
    private boolean mPostMade;
    /**
     * These hold the accepted schedule moment. mMonth is 0-based like Calendar.MONTH and mHour is
     * 0-23. mHour and mMinute stay 0 until a date is accepted.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private String mImageFilePath;
    private String mSignatureBitmapPath;
    private String mPostersName;
    private String mCroppedImagePath;
    private ArrayList<SocialPostSource> mSocialPostSources;
    private String mPostText;
    /**
     * The device default zone. It formats the displayed time and the schedule string, so both are
     * in device-local time whichever popup entry is chosen.
     */
    private TimeZone mTimezone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_social_post);
        setActionBarTitle(getString(R.string.schedule));

        Intent intent = getIntent();

        mInstagramSourceSelected = intent.getBooleanExtra(SocialPostingActivity.INSTAGRAM_SOURCE_SELECTED_EXTRA, false);
        mPhotoAdded = intent.getBooleanExtra(SocialPostingActivity.PHOTO_ADDED_EXTRA, false);
        mImageFilePath = intent.getStringExtra(SocialPostingActivity.IMAGE_FILE_PATH_EXTRA);
        mSignatureBitmapPath = intent.getStringExtra("signature_image_path_extra");
        mPostersName = intent.getStringExtra("posters_name_extra");
        mCroppedImagePath = intent.getStringExtra(SocialPostingActivity.IMAGE_CROPPED_PATH_EXTRA);
        // A non-empty cropped path replaces the original path, so the cropped image is the one
        // uploaded.
        if (mCroppedImagePath != null && !mCroppedImagePath.isEmpty()) {
            mImageFilePath = mCroppedImagePath;
        }

        // The source list arrives inside a nested Bundle under the same key. If the Bundle is
        // absent, mSocialPostSources stays null, and post() then finds no sources and stops.
        Bundle socialsourceBundle = intent.getBundleExtra(SocialPostingActivity.SELECTED_SOCIAL_SOURCE_EXTRA);
        if (socialsourceBundle != null) {
            mSocialPostSources = (ArrayList<SocialPostSource>) socialsourceBundle.getSerializable(SocialPostingActivity.SELECTED_SOCIAL_SOURCE_EXTRA);
        }

        mPostText = intent.getStringExtra(SocialPostingActivity.POST_TEXT_EXTRA);
        mTimezone = TimeZone.getDefault();

        // This calendar is shared by the date and time listeners below and always holds the moment
        // currently shown in dateTextView.
        final Calendar scheduleCalendar = Calendar.getInstance();
        mYear = scheduleCalendar.get(Calendar.YEAR);
        mMonth = scheduleCalendar.get(Calendar.MONTH);
        mDay = scheduleCalendar.get(Calendar.DAY_OF_MONTH);

        View socialPostScheduledDate = findViewById(R.id.schedule);
        View socialPostTimezone = findViewById(R.id.scheduled_timezone);

        View checkMark = findViewById(R.id.schedule_checkmark_icon);
        View checkMarkPublishNow = findViewById(R.id.publish_now_checkmark_icon);
        View publishNow = findViewById(R.id.publish_now);
        View timezoneArrow = findViewById(R.id.timezone_bottom_arrow_icon);

        final TextView dateTextView = findViewById(R.id.schedule_date_values);
        final TextView timezoneTextView = findViewById(R.id.timezone_selected_values);

        dateTextView.setText(TimeUtil.getFormattedTime(System.currentTimeMillis()));
        timezoneTextView.setText(getString(R.string.location_timezone));

        // Choosing "publish now" only clears the flag and hides the timezone row. The stored date
        // fields are kept but post() ignores them.
        publishNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkMarkPublishNow.setVisibility(View.VISIBLE);
                checkMark.setVisibility(View.INVISIBLE);
                socialPostTimezone.setVisibility(View.INVISIBLE);
                mScheduleDateSelected = false;
            }
        });

        socialPostScheduledDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Captured when the date dialog opens, this is the reference "now" for both the
                // date check and the time check, even if the dialogs stay open for minutes.
                final Calendar now = Calendar.getInstance();
                now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));

                final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        final Calendar calendar = Calendar.getInstance();
                        // The chosen day is combined with the current hour and minute before it is
                        // compared with now. Any day before today fails and shows the past-date
                        // error, and the stored fields stay unchanged.
                        calendar.set(year, monthOfYear, dayOfMonth, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

                        final Date currentTime = now.getTime();

                        if (!calendar.getTime().after(currentTime)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleSocialPostActivity.this);
                            builder.setMessage(R.string.scheduling_date_past_error);
                            builder.setCancelable(true);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                }
                            });

                            builder.show();
                        } else {
                            mDay = dayOfMonth;
                            mMonth = monthOfYear;
                            mYear = year;

                            // The current hour and minute become the provisional schedule time and
                            // the time picker's starting value.
                            mHour = calendar.get(Calendar.HOUR_OF_DAY);
                            mMinute = calendar.get(Calendar.MINUTE);

                            //Time Picker.
                            TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hour, int minute) {

                                    // The picked time is applied to scheduleCalendar before it is
                                    // checked. If it is not after now, the error is shown and
                                    // mHour and mMinute keep the provisional values set when the
                                    // date was accepted.
                                    scheduleCalendar.set(mYear, mMonth, mDay, hour, minute);

                                    Date currentTime = now.getTime();
                                    if (scheduleCalendar.getTime().after(currentTime)) {
                                        dateTextView.setText(TimeUtil.getFormattedTime(scheduleCalendar, mTimezone));
                                        mHour = hour;
                                        mMinute = minute;

                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleSocialPostActivity.this);
                                        builder.setMessage(R.string.scheduling_time_past_error);
                                        builder.setCancelable(true);
                                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.cancel();
                                            }
                                        });

                                        builder.show();
                                    }

                                }
                            };

                            // The final false argument asks for a 12-hour picker, but onTimeSet
                            // still receives the hour as 0-23.
                            TimePickerDialog timePickerDialog = new TimePickerDialog(ScheduleSocialPostActivity.this, R.style.DateTimePickerStyle, onTimeSetListener, mHour, mMinute, false);

                            // Cancelling rebuilds the calendar from the stored fields, so the text
                            // shows the last accepted time and not a rejected one.
                            timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    scheduleCalendar.set(mYear, mMonth, mDay, mHour, mMinute);
                                    dateTextView.setText(TimeUtil.getFormattedTime(scheduleCalendar, mTimezone));
                                }
                            });

                            // show() does not block, so the lines after it run at once. The
                            // activity is marked as scheduled with the provisional time even if
                            // the user never picks a time.
                            timePickerDialog.show();
                            checkMark.setVisibility(View.VISIBLE);
                            checkMarkPublishNow.setVisibility(View.INVISIBLE);
                            socialPostTimezone.setVisibility(View.VISIBLE);
                            mScheduleDateSelected = true;

                            // Shows the provisional date and time straight away. onTimeSet or
                            // onCancel overwrites this text later.
                            scheduleCalendar.set(mYear, mMonth, mDay, mHour, mMinute);
                            dateTextView.setText(TimeUtil.getFormattedTime(scheduleCalendar, mTimezone));

                        }
                    }
                };

                DatePickerDialog scheduleDatePickerDialog = new DatePickerDialog(ScheduleSocialPostActivity.this, R.style.DateTimePickerStyle, dateSetListener, mYear, mMonth, mDay);
                scheduleDatePickerDialog.show();
            }
        });

        socialPostTimezone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(ScheduleSocialPostActivity.this, timezoneArrow);

                // Which menu variant is inflated depends on whether Los Angeles is in daylight
                // time at this moment. The title check below accepts either New York string, so
                // both variants can set the flag.
                TimeZone timeZone = TimeZone.getTimeZone("America/Los_Angeles");
                Date currentDate = new Date();
                if (timeZone.inDaylightTime(currentDate)) {
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_timezone_popup_dst, popup.getMenu());
                } else {
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_timezone_popup, popup.getMenu());
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the label and the flag change here. mTimezone stays the device
                        // default.
                        timezoneTextView.setText(item.getTitle());

                        if (item.getTitle().equals(getString(R.string.newyork_timezonedst)) || item.getTitle().equals(getString(R.string.newyork_timezonenondst))) {
                            mESTTimezoneSelected = true;
                        } else {
                            mESTTimezoneSelected = false;
                        }

                        return true;
                    }
                });

                popup.show();

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_social_post, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the post item is handled here. Other items, such as Up navigation, go to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.menu_post:
                this.post();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem postMenuItem = menu.findItem(R.id.menu_post);
        if (!mIsShareEnabled) {
            postMenuItem.setEnabled(false);
        } else {
            postMenuItem.setEnabled(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    private void post() {
        // Both callbacks check isFinishing first, so no dialog is built on an activity that is
        // closing.
        ResponseListener<ConnectionResponse> listener = new ResponseListener<ConnectionResponse>() {
            @Override
            public void onRequestComplete(ConnectionResponse connectionResponse) {
                if (!isFinishing()) {
                    //Hide progress spinner.
                    showProgress(false);
                    Actions actions = UserConfigManager.UserConfigManagerInstance.getActions();

                    DialogUtil.CustomDialogClickListener onClickListener = new DialogUtil.CustomDialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog) {
                            // Dismissing the success dialog closes the activity, and finish then
                            // reports mPostMade as true.
                            finish();
                        }
                    };

                    // For immediate posts, the message depends on the auto-approve action, and a
                    // null Actions or a null flag counts as not approved. Scheduled posts always
                    // get the scheduled message.
                    if (!mScheduleDateSelected) {
                        if (actions != null && actions.getSocialPublishingPostsAutoApprove() != null && actions.getSocialPublishingPostsAutoApprove()) {

                            ReputationDialogUtil.createMajorCustomAlertDialog(ScheduleSocialPostActivity.this, getString(R.string.post_successful_approved),
                                    onClickListener
                                    , R.drawable.ic_dialog_success);
                        } else {
                            ReputationDialogUtil.createMajorCustomAlertDialog(ScheduleSocialPostActivity.this, getString(R.string.post_successful_pending_approval),
                                    onClickListener
                                    , R.drawable.ic_dialog_hourglass);
                        }
                    } else {
                        ReputationDialogUtil.createMajorCustomAlertDialog(ScheduleSocialPostActivity.this, getString(R.string.post_scheduled),
                                onClickListener
                                , R.drawable.ic_dialog_scheduled);
                    }

                    // This is set after the dialog has been created but before it can be
                    // dismissed, so finish sees true.
                    mPostMade = true;
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (!isFinishing()) {
                    //Hide progress spinner.
                    showProgress(false);
                    DialogUtil.createMajorCustomAlertDialog(ScheduleSocialPostActivity.this, getString(R.string.error_failed_to_publish_post), false);
                }

            }
        };

        // Only the IDs of selected sources are sent. With no list or no selections, post() shows
        // an error and returns before any request is built.
        List<String> sources = new ArrayList<>();
        if (mSocialPostSources != null) {
            for (SocialPostSource socialPostSource : mSocialPostSources) {
                if (socialPostSource.isSelected()) {
                    sources.add(socialPostSource.getSourceID());
                }
            }
        }

        if (sources.isEmpty()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getString(R.string.error_social_post_no_sources_selected));
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
            return;
        }

        // An Instagram source needs a photo. This check comes after the source check, so an empty
        // selection is reported first.
        if (mInstagramSourceSelected && !mPhotoAdded) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getString(R.string.error_no_photo_instagram_post));
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
            return;
        }

        Post post = new Post();
        post.setText(mPostText);

        // When Twitter is among the targets, the same text is also copied into TContent.
        if (sources.contains(SocialThriftConstants.SOURCE_ID_TWITTER)) {
            post.setTContent(mPostText);
        }

        ScheduledPost scheduledPost = new ScheduledPost();
        scheduledPost.setCreatedDate(System.currentTimeMillis());

        //If user has selected scheduled date then set Scheduled Date & ScheduledDateString on the model.
        if (mScheduleDateSelected) {
            // Calendar.set leaves seconds and milliseconds at their current values, so both the
            // millis and the string carry the seconds of the moment post() runs.
            Calendar calendar = Calendar.getInstance();
            calendar.set(mYear, mMonth, mDay, mHour, mMinute);

            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            dateFormatter.setTimeZone(mTimezone);
            SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
            timeFormatter.setTimeZone(mTimezone);

            // The result has the form date "T" time with no zone suffix. For example, a 14:30 pick
            // gives "yyyy-MM-ddT14:30:ss.SSS" in device-local time. An offset is added only for
            // the New York choice.
            String dateTimeString = dateFormatter.format(calendar.getTime()) + "T" + timeFormatter.format(calendar.getTime());
            if (mESTTimezoneSelected) {
                TimeZone timeZone = TimeZone.getTimeZone("America/Los_Angeles");
                Date scheduledDate = calendar.getTime();
                // The New York offset follows daylight time at the scheduled date. A 14:30 pick for
                // a day in April ends in "T14:30:…-04:00".
                if (timeZone.inDaylightTime(scheduledDate)) {
                    dateTimeString += "-04:00";
                } else {
                    dateTimeString += "-05:00";
                }
            }
            scheduledPost.setScheduleDateString(dateTimeString);
            scheduledPost.setScheduleDate(calendar.getTimeInMillis());
        } else {
            // Immediate posts get the current time as their schedule date and no schedule string.
            scheduledPost.setScheduleDate(System.currentTimeMillis());
        }

        scheduledPost.setPost(post);
        scheduledPost.setSources(sources);

        // The locations are the ones held by the shared data controller, and only the codes of
        // selected entries go into the request.
        List<SocialLocationMetaDatum> socialLocationMetaData = SocialPostingDataController.getInstance(getApplicationContext()).getLocations();
        List<String> locationCodes = new ArrayList<>();
        for (SocialLocationMetaDatum socialLocationMetaDatum : socialLocationMetaData) {
            if (socialLocationMetaDatum.isSelected()) {
                locationCodes.add(socialLocationMetaDatum.getLocationCode());
            }
        }

        Request request = new Request();
        request.setLocationCodes(locationCodes);
        request.setScheduledPost(scheduledPost);

        PublishSocialPostPayload publishSocialPostPayload = new PublishSocialPostPayload();
        // The tenant comes from the current session, so a user session must already exist when
        // post() runs.
        publishSocialPostPayload.setTenantId(UserSessionManager.UserSessionManagerInstance.getSession().getUser().getTenantID());
        publishSocialPostPayload.setRequest(request);

        // The image path, signature path and poster name go to the controller along with the
        // payload, and any of them may be null if the Intent lacked those extras.
        SocialPostingDataController.getInstance(getApplicationContext()).publishSocialPost(this, listener, publishSocialPostPayload, mImageFilePath, mSignatureBitmapPath, mPostersName);

        // The spinner starts after the request is handed off, and both listener callbacks hide it
        // again.
        showProgress(true);
    }

    /**
     * Checks the image file size against the size limits of the selected sources. If any selected
     * source's limit is exceeded, the image is recompressed as JPEG at 50% quality and the file is
     * overwritten. Instagram GIFs are left untouched.
     */
    private void checkIfImageCompressionNeeded() {
        File file = new File(mImageFilePath);

        long fileSize = file.length();
        String extension = mImageFilePath.substring(mImageFilePath.lastIndexOf(".") + 1);
        long maxSizeLimitForImage = 0;
        for (SocialPostSource source : mSocialPostSources) {
            if (source.isSelected() && SocialThriftConstants.sourceToImageSizeMap.containsKey(source.getSourceID())) {
                maxSizeLimitForImage = SocialThriftConstants.sourceToImageSizeMap.get(source.getSourceID());
                break;
            }
        }

        boolean imageCompressionNeeded = false;
        for (SocialPostSource source : mSocialPostSources) {
            String sourceID = source.getSourceID();
            if (source.isSelected() && (SocialThriftConstants.sourceToImageSizeMap.containsKey(sourceID) || SocialThriftConstants.sourceToGIFImageSizeMap.containsKey(sourceID))) {
                long maxSizeLimit = SocialThriftConstants.sourceToImageSizeMap.get(sourceID);
                //GIFs use their own size limits; Instagram GIFs are not compressed.
                if (extension.equals("gif") || extension.equals("GIF")) {
                    if (sourceID.equals(SocialThriftConstants.SOURCE_ID_INSTAGRAM)) {
                        return;
                    } else {
                        maxSizeLimit = SocialThriftConstants.sourceToGIFImageSizeMap.get(sourceID);
                    }
                }
                if (maxSizeLimit < fileSize) {
                    imageCompressionNeeded = true;
                    if (maxSizeLimit < maxSizeLimitForImage)
                        maxSizeLimitForImage = maxSizeLimit;
                }
            }
        }

        if (imageCompressionNeeded) {
            //Recompress as JPEG at 50% quality and overwrite the original file.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();

            try {
                file.delete();
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(byteArray);
                fos.flush();
                fos.close();
                bitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getAnalyticsClassName() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish so that the result Intent is set on this path as well.
        finish();
    }

    @Override
    public void finish() {
        //Pass back whether a post was made.
        Intent intent = new Intent();
        intent.putExtra(SocialPostingActivity.POST_MADE_EXTRA, mPostMade);
        // The result code is RESULT_OK on every exit, so the caller must read the boolean extra to
        // learn whether a post was made.
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
