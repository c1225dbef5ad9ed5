/*
 * Drives a form that sends a review-request text message for a chosen business location.
 * onActivityCreated builds an SMSRequest, wires the views in initUI, then loads the tenant config,
 * whose opt-in flag decides whether a terms checkbox must be ticked before sending. Locations come
 * from the shared LocationsDataController, and a single location is selected automatically and the
 * picker locked. Name and phone are validated on a 1.8-second debounce through two Handlers and
 * again on send, with icons and TextInputLayout errors showing neutral, valid, warning or error
 * states. sendSMS fills the shared request, disables the form while SendSMSConnectionWrapper runs,
 * then clears the form or reports through a dialog chosen from the error-code map.
 */
package com.dorlenia.r4e.mobile.application.android.ui.sms;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.dorlenia.r4e.mobile.application.android.MainTabActivity;
import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.R4ESMBAndroidApplication;
import com.dorlenia.r4e.mobile.application.android.connection.apicalls.GetTenantConnectionWrapper;
import com.dorlenia.r4e.mobile.application.android.connection.apicalls.SendSMSConnectionWrapper;
import com.dorlenia.r4e.mobile.application.android.connection.base.ConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.FeedConnectionResponse;
import com.dorlenia.r4e.mobile.application.android.connection.base.ResponseListener;
import com.dorlenia.r4e.mobile.application.android.datacontroller.LocationsDataController;
import com.dorlenia.r4e.mobile.application.android.model.location.Address;
import com.dorlenia.r4e.mobile.application.android.model.location.Location;
import com.dorlenia.r4e.mobile.application.android.model.sms.From;
import com.dorlenia.r4e.mobile.application.android.model.sms.KeyValues;
import com.dorlenia.r4e.mobile.application.android.model.sms.SMSRequest;
import com.dorlenia.r4e.mobile.application.android.model.sms.To;
import com.dorlenia.r4e.mobile.application.android.model.user.Tenant;
import com.dorlenia.r4e.mobile.application.android.model.user.TenantRequestConfig;
import com.dorlenia.r4e.mobile.application.android.model.user.User;
import com.dorlenia.r4e.mobile.application.android.session.UserSessionManager;
import com.dorlenia.r4e.mobile.application.android.ui.base.CustomPhoneNumberFormattingTextWatcher;
import com.dorlenia.r4e.mobile.application.android.ui.base.FragmentSwitchedInterface;
import com.dorlenia.r4e.mobile.application.android.ui.base.MainAppBarListener;
import com.dorlenia.r4e.mobile.application.android.ui.base.PhoneNumberEditText;
import com.dorlenia.r4e.mobile.application.android.ui.country.CountryFlagFragment;
import com.dorlenia.r4e.mobile.application.android.ui.location.SingleLocationSelectorActivity;
import com.dorlenia.r4e.mobile.application.android.util.AnimationUtils;
import com.dorlenia.r4e.mobile.application.android.util.DialogUtil;
import com.dorlenia.r4e.mobile.application.android.util.UiUtil;
import com.dorlenia.r4e.mobile.application.android.util.Util;
import com.dorlenia.r4e.mobile.application.android.model.sms.SMSRestConstants;
import com.dorlenia.r4e.mobile.application.android.model.common.ThriftConstants;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SMSRequestsFragment extends CountryFlagFragment
    implements FragmentSwitchedInterface
{
    /**
     * Name states passed to showNameError. Neutral clears the field decoration; the other three
     * each set an icon, and error and warning also show message text.
     */
    private static final int NAME_NEUTRAL_STATE = -1;
    private static final int NAME_VALID_STATE = 0;
    private static final int NAME_ERROR_STATE = 1;
    private static final int NAME_WARNING_STATE = 2;
    /**
     * Debounce in milliseconds. Name or phone validation runs 1.8 s after the last edit, because
     * each keystroke cancels the pending run.
     */
    private static final long DELAY = 1800L;
    /**
     * Request code for the location picker; onActivityResult only reacts to this code when paired
     * with RESULT_OK.
     */
    private static final int SMS_REQUEST_LOCATION_SELECTOR_REQUEST_CODE = 9;
    /**
     * Two spaces: the first character is covered by an ImageSpan icon over range [0,1), and the
     * second leaves a gap before the text.
     */
    private static final String SPACE_LOCATION_ICON = "  ";

    /**
     * Server error codes that sms_errorcode_message_map turns into specific dialog messages; any
     * other code shows the generic send-failure text.
     */
    public static final int SMS_ERROR_CODE_INVALID_NUMBER = 1001;
    public static final int SMS_ERROR_CODE_BLOCKED_NUMBER = 1003;
    public static final int SMS_DE_DUPE_ERROR_CODE = 68;
    public static final int SMS_INVALID_TEMPLATE_ERROR_CODE = 84;

    /**
     * Used as the log tag and also returned as the analytics class name.
     */
    public static final String TAG = SMSRequestsFragment.class.getSimpleName();

    private EditText mRecipient_name;
    private Button mSend_sms;
    private TextInputLayout mRecipient_name_textInput;
    private TextInputLayout mRecipient_phone_textInput;
    private View mGetLocationsProgress_layout;
    private View mProgressView;
    private TextView mSelectedLocationName, mSelectedLocationAddress, mSelectedLocationAddress2, mGetLocationNetworkError;
    private TextView mContentMessageTextView;
    private CheckBox mTermsAndConditionCheckBox;
    private View mSMS_app_bar_layout;
    private View mSms_container;
    private RelativeLayout mSMS_main_container;
    private View mAppBarBorder;
    private View mLocationRightArrow;
    /**
     * Created once by getRequestTemplate and refilled by each sendSMS, so it must exist before the
     * first send.
     */
    private SMSRequest mSMSRequest;
    private MainAppBarListener mMainAppBarListener;
    private View mSelectedLocationTextContainer;
    private Location mSelectedLocation;
    /**
     * Gates template creation, tenant loading, location loading and the location picker; it is
     * only assigned in onCreate.
     */
    private boolean mHasPermission;
    /**
     * One-shot flag: set from outside through showCircularReveal and cleared once the reveal
     * animation is registered in onHiddenChanged.
     */
    private boolean mShowCircularReveal;
    /**
     * Turned on only when the tenant config enables SMS opt-in; from then on the send button
     * follows the terms checkbox.
     */
    private boolean mEnableTermsAndConditionCheck = false;
    /**
     * Edge guards for the keyboard layout listener, so margins change once per keyboard opening or
     * closing rather than on every layout pass.
     */
    private boolean mMarginReducedWhenKeyboardOpen, mMarginIncreasedWhenKeyboardClosed;
    private boolean mSMSOptInEnabled;

    /**
     * Each Handler is bound to the looper of the thread that constructs the fragment and holds the
     * pending debounced validation run.
     */
    private Handler mPhoneNumberValidationHandler = new Handler();
    private Handler mNameValidationHandler = new Handler();
    /**
     * The private error TextView of the name TextInputLayout, read by reflection; when found, it
     * lets warnings and errors use different text colors.
     */
    private TextView mNameErrorView;

    /**
     * Factory method; no arguments are passed to the fragment.
     */
    public static SMSRequestsFragment init()
    {
        return new SMSRequestsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mHasPermission = true;
        // Created here so that initUI can attach it to the phone field and the formatting listener
        // can be set on it.
        mPhoneNumberFormattingTextWatcher = new CustomPhoneNumberFormattingTextWatcher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_sms_requests, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Order matters: the request template must exist before any send, and initUI must assign
        // mSms_container, mContentMessageTextView and mSend_sms before fetchTenant and its
        // callbacks touch them.
        super.onActivityCreated(savedInstanceState);
        mMainAppBarListener.setAppBarTitle(getString(R.string.sms_title));
        mMainAppBarListener.hideTabLayout();
        if (mHasPermission) {
            getRequestTemplate();
        }
        initUI();

        if (mHasPermission) {
            fetchTenant();
        }
    }

    /**
     * Loads the tenant and decides whether the terms checkbox is required. The form and message
     * stay hidden behind a progress view until the listener answers. Success then shows either the
     * form or the "no location" message; failure shows a generic message plus a retry dialog.
     */
    private void fetchTenant()
    {
        ResponseListener<Tenant> tenantListener = new ResponseListener<Tenant>()
        {
            @Override
            public void onRequestComplete(Tenant tenant)
            {
                // The answer may arrive after the fragment is detached, so each callback does its
                // UI work only while isAdded holds.
                if (isAdded()) {
                    showTenantProgressView(false);
                    if (tenant != null) {
                        TenantRequestConfig requestConfigForTenant = tenant.getTenantRequestConfig();
                        if (requestConfigForTenant != null) {
                            // Only an explicit opt-in flag turns the check on. A null tenant or a
                            // null config leaves the current value, which starts as false.
                            if (requestConfigForTenant.getSmsOptInEnabled()) {
                                mEnableTermsAndConditionCheck = true;
                            }
                        }
                    }
                    enableTermsAndConditionCheck(mEnableTermsAndConditionCheck, getView());

                    // Without a selected location the form stays hidden behind the "location not
                    // selected" message.
                    if (mSelectedLocation == null) {
                        showSMSContainerView(false, R.string.sms_location_not_selected_message);
                    } else {
                        showSMSContainerView(true, 0);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String description)
            {

                if (isAdded()) {
                    mSms_container.setVisibility(View.GONE);
                    mContentMessageTextView.setVisibility(View.VISIBLE);
                    mContentMessageTextView.setText(R.string.GENERIC_ERROR);

                    // Retry runs fetchTenant again, which hides the form once more and shows
                    // progress.
                    DialogUtil.CustomDialogClickListener retryListener = new DialogUtil.CustomDialogClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog)
                        {
                            fetchTenant();
                        }
                    };
                    DialogUtil.CustomDialogClickListener cancelListener = new DialogUtil.CustomDialogClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog)
                        {
                            dialog.dismiss();
                        }
                    };
                    String title = getString(R.string.retry_again_error_message);
                    String positiveText = getString(R.string.retry);
                    String negativeText = getString(R.string.cancel).toUpperCase();
                    DialogUtil.createRegularCustomAlertDialog(getContext(), title, positiveText, negativeText, retryListener, cancelListener);
                    showTenantProgressView(false);
                }
            }
        };

        GetTenantConnectionWrapper getTenantConnectionWrapper = new GetTenantConnectionWrapper(tenantListener);
        getTenantConnectionWrapper.executeConnection(getActivity());

        // Both stay hidden until the tenant answer decides which one to show.
        mSms_container.setVisibility(View.GONE);
        mContentMessageTextView.setVisibility(View.GONE);

        showTenantProgressView(true);
    }

    /**
     * Wires the views and listeners once the layout exists. It inflates the location header into
     * the host's app bar container, sets up debounced name validation, the phone field with its
     * formatting watcher and the send button, starts location loading, and adds a layout listener
     * that reacts to the soft keyboard. It returns early when the fragment is not added or has no
     * view.
     */
    private void initUI()
    {
        final View view = getView();
        if (!isAdded() || view==null) {
            return;
        }
        final Activity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        RelativeLayout appBarMainContainer = mMainAppBarListener.getAppBarMainContainer();
        mSMS_app_bar_layout = inflater.inflate(R.layout.sms_app_bar_layout, appBarMainContainer, false);
        mLocationRightArrow = mSMS_app_bar_layout.findViewById(R.id.location_right_arrow);
        mGetLocationsProgress_layout = mSMS_app_bar_layout.findViewById(R.id.get_locations_progress_view);
        mSelectedLocationName = (TextView) mSMS_app_bar_layout.findViewById(R.id.selectedLocationName);
        mSelectedLocationAddress = (TextView) mSMS_app_bar_layout.findViewById(R.id.selectedLocationAddress1);
        mSelectedLocationAddress2 = (TextView) mSMS_app_bar_layout.findViewById(R.id.selectedLocationAddress2);
        mGetLocationNetworkError = (TextView) mSMS_app_bar_layout.findViewById(R.id.location_error);
        mSelectedLocationTextContainer = mSMS_app_bar_layout.findViewById(R.id.selected_location_text_container);

        // Initial header text: the icon placeholder followed by the "select a location" prompt.
        SpannableStringBuilder locationNameSpannable = new SpannableStringBuilder(SPACE_LOCATION_ICON + getString(R.string.select_a_location));
        locationNameSpannable.setSpan(new ImageSpan(getContext(), R.drawable.ic_business), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSelectedLocationName.setText(locationNameSpannable);

        mAppBarBorder = mMainAppBarListener.getAppBarBottomBorderView();
        // The app bar container is shared with other screens, so it is only replaced while this
        // fragment is visible; onFragmentSwitched reinstalls the header later.
        if (!isHidden()) {
            appBarMainContainer.removeAllViews();
            appBarMainContainer.addView(mSMS_app_bar_layout);
        }

        if (mHasPermission) {
            // Tapping the header opens the picker with the current selection; the chosen location
            // comes back through onActivityResult.
            mSMS_app_bar_layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(activity, SingleLocationSelectorActivity.class);
                    intent.putExtra(SingleLocationSelectorActivity.SELECTED_LOCATION, mSelectedLocation);
                    // REORDER_TO_FRONT brings an existing picker instance in the task to the front
                    // instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivityForResult(intent, SMS_REQUEST_LOCATION_SELECTOR_REQUEST_CODE);
                    getActivity().overridePendingTransition(R.anim.right_enter, R.anim.activity_exit);
                }
            });

        }
        mSms_container = view.findViewById(R.id.send_sms_container );
        mContentMessageTextView = (TextView) view.findViewById(R.id.main_content_message_text);

        mSMS_main_container = (RelativeLayout) view.findViewById(R.id.sms_main_container);
        FrameLayout.LayoutParams spinner_layout_param = (FrameLayout.LayoutParams) mSMS_main_container.getLayoutParams();
        // Until a location is set, the form is hidden behind a message.
        if (mHasPermission) {
            if (mSelectedLocation == null) {
                showSMSContainerView(false, R.string.sms_location_not_selected_message);
            }
            else {
                showSMSContainerView(true, 0);
            }
        }
        else {

            showSMSContainerView(false, R.string.no_sms_permission);
        }
        mSend_sms = (Button) view.findViewById(R.id.send_sms);
        mRecipient_name = (EditText) view.findViewById(R.id.recipient_name);
        mRecipient_name_textInput = (TextInputLayout) view.findViewById(R.id.recipient_name_textInput);

        // TextInputLayout does not expose its error view, so the private field is read by
        // reflection. If the lookup throws, the failure is logged and name messages keep the
        // default color.
        try {
            Field field = TextInputLayout.class.getDeclaredField("mErrorView");
            field.setAccessible(true);
            mNameErrorView = (TextView) field.get(mRecipient_name_textInput);
        } catch (Exception e) {
            Log.e(TAG,"Name mErrorView could not be found");
        }

        // Runs after the debounce delay. It skips an empty name and the case where no location is
        // selected yet, then maps the result of isCustomerNameValid to the matching icon and
        // message.
        final Runnable nameValidationTask = new Runnable()
        {
            public void run()
            {
                if (isAdded()) {
                    if (!mRecipient_name.getText().toString().isEmpty() && mSelectedLocation != null) {
                        int nameState = isCustomerNameValid(mRecipient_name.getText().toString());
                        if (nameState == NAME_ERROR_STATE) {
                            showNameError(NAME_ERROR_STATE,R.string.error_invalid_name);
                        }
                        else if (nameState == NAME_WARNING_STATE) {
                            showNameError(NAME_WARNING_STATE, R.string.sms_customer_full_name_warning);
                        }
                        else {
                            showNameError(NAME_VALID_STATE, 0);
                        }
                    }
                }
            }
        };

        mRecipient_name.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Each change cancels the pending check and clears any shown state, so only the
                // final edit is validated.
                mNameValidationHandler.removeCallbacks(nameValidationTask);
                if (mRecipient_name_textInput != null) {
                    showNameError(NAME_NEUTRAL_STATE, 0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Restarts the 1.8 s countdown, so a burst of typing triggers a single validation.
                mNameValidationHandler.postDelayed(nameValidationTask, DELAY);
            }
        });


        mRecipient_phone = (PhoneNumberEditText) view.findViewById(R.id.recipient_phone);
        // The watcher formats the number and reports to the listener built in
        // initNumberFormattingTextWatcherListener.
        mRecipient_phone.addTextChangedListener(mPhoneNumberFormattingTextWatcher);
        mRecipient_phone_textInput = (TextInputLayout) view.findViewById(R.id.recipient_phone_textInput);


        initCountrySpinner(getView());
        // The country choice stays locked until setLocationText runs for a selected location.
        mSpinner.setEnabled(false);

        mProgressView = view.findViewById(R.id.progress_view);

        mSend_sms.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                sendSMS();
            }
        });
        // Loads or reuses locations; with exactly one location, it is selected and the header
        // locked.
        getLocations();

        // The original margins are captured once, so they can be restored when the keyboard
        // closes.
        final RelativeLayout.LayoutParams sms_container_layout_param = (RelativeLayout.LayoutParams) mSms_container.getLayoutParams();
        final int topMarginSMSContainer = sms_container_layout_param.topMargin;

        final FrameLayout.LayoutParams recipient_phone_layout_param = (FrameLayout.LayoutParams) mRecipient_phone.getLayoutParams();
        final int topMargin_recipient_phone = recipient_phone_layout_param.topMargin;
        final int bottomMargin_recipient_phone = recipient_phone_layout_param.bottomMargin;

        final View root = view.findViewById(R.id.nested);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The gap between the full window height and the content height is treated as the
                // keyboard height. For example, a 1920 px root with 1100 px of content gives 820,
                // which is above 1920/3 = 640, so the keyboard counts as open.
                int heightDiff = root.getRootView().getHeight() - root.getHeight();
                if (heightDiff > root.getRootView().getHeight() / 3) {
                    mMarginIncreasedWhenKeyboardClosed = false;

                    // On the first layout pass with the keyboard open, this halves the container's
                    // top margin, removes the phone field's margins and collapses the app bar if
                    // this fragment is visible. The flag stops repeats until the keyboard closes.
                    if (!mMarginReducedWhenKeyboardOpen) {
                        //change the margins
                        sms_container_layout_param.topMargin = topMarginSMSContainer/2;
                        mSms_container.setLayoutParams(sms_container_layout_param);
                        recipient_phone_layout_param.topMargin = 0;
                        recipient_phone_layout_param.bottomMargin = 0;
                        mRecipient_phone.setLayoutParams(recipient_phone_layout_param);
                        //collapse app bar
                        if (!isHidden()) {
                            mMainAppBarListener.expandAppBarLayout(false, true);
                        }
                        mMarginReducedWhenKeyboardOpen = true;
                    }

                }
                else {
                    // Keyboard closed. Clearing the open flag lets the next opening shrink the
                    // margins again, and the closed flag makes the restore happen only once.
                    mMarginReducedWhenKeyboardOpen = false;
                    //change the margins
                    if (!mMarginIncreasedWhenKeyboardClosed) {
                        sms_container_layout_param.topMargin = topMarginSMSContainer;
                        mSms_container.setLayoutParams(sms_container_layout_param);
                        recipient_phone_layout_param.topMargin = topMargin_recipient_phone;
                        recipient_phone_layout_param.bottomMargin = bottomMargin_recipient_phone;
                        mRecipient_phone.setLayoutParams(recipient_phone_layout_param);
                        //expand app bar
                        if (!isHidden()) {
                            mMainAppBarListener.expandAppBarLayout(true, true);
                        }
                        mMarginIncreasedWhenKeyboardClosed = true;
                    }
                }
            }
        });
    }

    /**
     * Makes sending depend on the terms checkbox. The button is disabled and the checkbox and its
     * text are shown; each click on the box then sets the button's enabled state to match the box.
     */
    private void enableTermsAndConditionCheck(boolean enableTermsAndConditionCheck, View view)
    {
        if (mEnableTermsAndConditionCheck) {
            mSend_sms.setEnabled(false);
            mTermsAndConditionCheckBox = (CheckBox) view.findViewById(R.id.terms_condition_check);
            mTermsAndConditionCheckBox.setVisibility(View.VISIBLE);
            mTermsAndConditionCheckBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mTermsAndConditionCheckBox.isChecked()) {
                        mSend_sms.setEnabled(true);
                    } else {
                        mSend_sms.setEnabled(false);
                    }
                }
            });
            View termsAndConditionCheckText = view.findViewById(R.id.terms_condition_check_text);
            termsAndConditionCheckText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validates the form and, if every check passes, sends the request. Name and phone errors are
     * both shown before focus moves, and focus goes to the last failing field checked, so the
     * phone field takes focus when both fail. A one-word name only shows a warning and does not
     * block sending.
     */
    private void sendSMS()
    {
        boolean cancel = false;
        View focusView = null;
        FragmentActivity activity = getActivity();
        // Without a location no request can be addressed, so a snackbar reports it and nothing
        // else changes.
        if (mSelectedLocation == null) {
            UiUtil.showErrorSnackBar(getView().findViewById(R.id.nested), R.string.sms_location_not_selected_error, getContext());
            return;
        }
        final String recipient_name = mRecipient_name.getText().toString();
        String recipient_phone = mRecipient_phone.getText().toString();

        //Reset errors.
        showNameError(NAME_NEUTRAL_STATE, 0);
        showPhoneNumberError(false, false, 0);

        if (TextUtils.isEmpty(recipient_name)) {
            focusView = mRecipient_name;
            cancel = true;
            showNameError(NAME_ERROR_STATE, R.string.error_field_required);
        } else {
            int nameState = isCustomerNameValid(mRecipient_name.getText().toString());
            if (nameState == NAME_ERROR_STATE) {
                cancel = true;
                focusView = mRecipient_name;
                showNameError(NAME_ERROR_STATE,R.string.error_invalid_name);
            }
            else if (nameState == NAME_WARNING_STATE) {
                showNameError(NAME_WARNING_STATE, R.string.sms_customer_full_name_warning);
            }
            else {
                showNameError(NAME_VALID_STATE, 0);
            }
        }

        if (TextUtils.isEmpty(recipient_phone)) {
            recipient_phone = null;
            cancel = true;
            focusView = mRecipient_phone;
            showPhoneNumberError(true,false,R.string.error_field_required);
        }
        else {
            // Separators are removed first, so "(555) 123-4567" becomes "5551234567" before
            // country-based validation. A null result means the number was rejected, and its error
            // is already shown.
            recipient_phone = checkAndGenerateValidNumber(PhoneNumberUtils.stripSeparators(recipient_phone));
            if (recipient_phone == null) {
                cancel = true;
                focusView = mRecipient_phone;
            }
        }
        // Captured in a final local for use while the request is built below.
        final String phoneNumber = recipient_phone;

        if (cancel) {
            // There was an error; don't attempt the request and focus the first
            // form field with an error.
            focusView.requestFocus();
        }
        else {
            // On success, the form is cleared and a success dialog is shown unless the view is
            // gone. On failure, the inputs are re-enabled and the code is looked up in the map:
            // code 68 shows the error_sms_over_survey_protection text, while an unmapped code
            // shows the generic failure text.
            ResponseListener<ConnectionResponse> responseListener = new ResponseListener<ConnectionResponse>()
            {
                @Override
                public void onRequestComplete(ConnectionResponse response)
                {
                    showSendSMSProgress(false);
                    clearAllDataAfterSend();
                    View view = getView();
                    if (view == null) {
                        return;
                    }
                    DialogUtil.createMajorCustomAlertDialog(getContext(),
                        getString(R.string.sms_sent_success), true);


                }

                @Override
                public void onError(int errorCode, String description)
                {
                    mRecipient_phone.setEnabled(true);
                    mRecipient_name.setEnabled(true);
                    mSend_sms.setEnabled(true);
                    showSendSMSProgress(false);

                    View view = getView();
                    if (view == null) {
                        return;
                    }
                    if (sms_errorcode_message_map.indexOfKey(errorCode) < 0) {
                        DialogUtil.createMajorCustomAlertDialog(getContext(),
                            getString(R.string.sms_sent_failed), false);

                    }
                    else {
                        DialogUtil.createMajorCustomAlertDialog(getContext(),
                            getString(sms_errorcode_message_map.get(errorCode)), false);
                    }
                }
            };

            // The inputs stay disabled while the request is in flight, which blocks a second send;
            // the callbacks re-enable them.
            mRecipient_phone.setEnabled(false);
            mRecipient_name.setEnabled(false);
            mSend_sms.setEnabled(false);

            showSendSMSProgress(true);
            mMainAppBarListener.expandAppBarLayout(true, true);
            // The sender's name and email come from the logged-in user in the session.
            User user = UserSessionManager.UserSessionManagerInstance.getSession().getUser();
            From from = new From();
            from.setName(user.getName());
            from.setEmail(user.getEmail());

            mSMSRequest.setFrom(from);
            To to = new To();
            to.setName(recipient_name);
            to.setPhone(phoneNumber);
            mSMSRequest.setTo(to);
            mSMSRequest.setLocationID(mSelectedLocation.getId());
            mSMSRequest.setLocationCode(mSelectedLocation.getCode());
            // Template key values: the recipient name plus an empty custom message.
            KeyValues kv = new KeyValues();
            kv.setRecipientName(recipient_name);
            kv.setCustomMessage("");
            mSMSRequest.setKeyValues(kv);
            mSMSRequest.setType(Integer.valueOf(ThriftConstants.REST_FILTER_REQUEST_REVIEW_TYPE_VALUE_SMS));
            mSMSRequest.setRequestReviewOrigin(SMSRestConstants.REST_REQUEST_REVIEW_ORIGIN_MOBILE);
            mSMSRequest.setSourceSelection(SMSRestConstants.REST_SOURCE_SELECTION_DEFAULT);
            // Sources are sent as empty lists rather than left unset.
            mSMSRequest.setExcludedSources(new ArrayList<>());
            mSMSRequest.setSources(new ArrayList<>());
            // create and execute connection
            SendSMSConnectionWrapper sendSMSConnectionWrapper = new SendSMSConnectionWrapper(responseListener);
            // The wrapper reads the request from its public field, so the field is set before
            // executeConnection.
            sendSMSConnectionWrapper.request = mSMSRequest;
            sendSMSConnectionWrapper.executeConnection(activity);
        }
    }

    /**
     * Returns the number as validated for the selected country, or null for empty input. As a side
     * effect, it shows the check icon for a non-empty result and the invalid-number error
     * otherwise.
     */
    private String checkAndGenerateValidNumber(String recipient_phone)
    {
        if (recipient_phone.isEmpty()) {
            return null;
        }

        recipient_phone = PhoneNumberUtils.stripSeparators(recipient_phone);
        // Validation depends on the country currently chosen in the spinner.
        String countryISO = mSelectedCountry.getCountryISO();
        String validatedPhoneNumber = Util.GetValidatedPhoneNumber(getContext(), countryISO, recipient_phone);
        if (validatedPhoneNumber != null && !validatedPhoneNumber.isEmpty()) {
            showPhoneNumberError(false, true, 0);
        }
        else {
            showPhoneNumberError(true, false, R.string.error_invalid_phonenumber);
        }
        return validatedPhoneNumber;
    }

    /**
     * Rates a name by length and word count. "Al" (two characters) is an error, "Alice" is a
     * single token and gets a warning, and "Alice Smith" splits into two tokens and is valid. A
     * leading space counts: " Alice" splits into an empty token and "Alice", so it passes as
     * valid.
     */
    private int isCustomerNameValid(String name) 
    {
        if (name.length() < 3 ) {
            return NAME_ERROR_STATE;
        }
        if (name.split("\\s+").length <= 1) {
            return NAME_WARNING_STATE;
        }
        return NAME_VALID_STATE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled pick leaves the current selection unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SMS_REQUEST_LOCATION_SELECTOR_REQUEST_CODE:
                    onLocationSelected(data);
                    break;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // After the app returns from the background, location data is reloaded.
        if (mAppWasInBackground) {
            Log.i(TAG, "onResume mAppWasInBackground");
            setAppWasInBackground(false);
            getLocations();
        }

    }

    /**
     * When requested through showCircularReveal, registers a one-time circular reveal sized to the
     * parent view. The host's fab view is hidden as the animation starts, and the flag is cleared
     * so later hide or show changes skip the animation.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        final MainTabActivity activity = (MainTabActivity) getActivity();
        if (mShowCircularReveal) {
            AnimationUtils.CircularRevealAnimatorListener circularRevealAnimatorListener =
                new AnimationUtils.CircularRevealAnimatorListener()
            {

                @Override
                public void onAnimationStart()
                {
                    activity.hideFabView();
                }
            };

            AnimationUtils.registerCircularRevealAnimation(
                getContext(),
                getView(),
                activity.constructRevealSettings(
                    ((ViewGroup) getView().getParent()).getWidth(),
                    ((ViewGroup) getView().getParent()).getHeight()
                ),
                ContextCompat.getColor(getContext(), R.color.colorAccent),
                ContextCompat.getColor(getContext(), android.R.color.white),
                circularRevealAnimatorListener
            );
            mShowCircularReveal = false;
        }
        super.onHiddenChanged(hidden);

    }

    /**
     * Applies the picker result. If the data controller holds exactly one location, the header is
     * locked. A missing extra keeps the previous selection, and the header and form are refreshed
     * either way.
     */
    private void onLocationSelected(Intent data)
    {
        Serializable extra = data.getSerializableExtra(SingleLocationSelectorActivity.SELECTED_LOCATION);
        List<Location> locations = LocationsDataController.getInstance(R4ESMBAndroidApplication.getInstance()).getLocations();
        if (locations.size() == 1) {
            // Only one location: lock the location selector
            mSMS_app_bar_layout.setEnabled(false);
            mLocationRightArrow.setVisibility(View.GONE);
        }

        if (extra != null) {
            mSelectedLocation = (Location)extra;
        }
        setLocationText();
    }

    /**
     * Refreshes the header and form for the selected location. It does nothing without a
     * selection, or when the activity is finishing or the view is gone. It enables the inputs and
     * country spinner, and enables send only when no terms check is needed or the box is ticked.
     */
    private void setLocationText()
    {

        if (mSelectedLocation != null) {
            View view = getView();
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing() || view==null ) {
                return;
            }
            mGetLocationNetworkError.setVisibility(View.GONE);
            if (!mEnableTermsAndConditionCheck || (mEnableTermsAndConditionCheck && mTermsAndConditionCheckBox.isChecked())) {
                mSend_sms.setEnabled(true);
            } else {
                mSend_sms.setEnabled(false);
            }
            mRecipient_name.setEnabled(true);
            mRecipient_phone.setEnabled(true);
            mSpinner.setEnabled(true);

            showSMSContainerView(true, 0);

            // The same icon placeholder as the prompt, with the icon taken from
            // IndustryCategoryIconManager.
            SpannableStringBuilder locationNameSpannable = new SpannableStringBuilder(SPACE_LOCATION_ICON + mSelectedLocation.getName());
            locationNameSpannable.setSpan(new ImageSpan(getContext(), IndustryCategoryIconManager.getIndustryIcon()), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSelectedLocationName.setText(locationNameSpannable);

            Address address = mSelectedLocation.getAddress();
            // Line one joins the street and the second street line with a space.
            StringBuilder addressString = new StringBuilder();
            if (address.getStreetAddress() != null) {
                addressString.append(address.getStreetAddress());
            }
            if (address.getStreetAddress2() != null) {
                addressString.append(" ");
                addressString.append(address.getStreetAddress2());
            }
            mSelectedLocationAddress.setText(addressString.toString());

            // Line two is locality, then ", " plus region, then " " plus postal code; for example,
            // "Springfield", "IL" and "62701" give "Springfield, IL 62701". A null part is left
            // out together with its separator.
            StringBuilder addressString2 = new StringBuilder();
            if (address.getLocality() != null) {
                addressString2.append(address.getLocality());
            }
            if (address.getRegion() != null) {
                addressString2.append(", ");
                addressString2.append(address.getRegion());
            }
            if (address.getPostalCode() != null) {
                addressString2.append(" ");
                addressString2.append(address.getPostalCode());
            }
            mSelectedLocationAddress2.setText(addressString2.toString());
        }
    }

    /**
     * Creates the request object that every send reuses, with a fixed template name; sendSMS fills
     * in the rest.
     */
    private void getRequestTemplate() 
    {

        mSMSRequest = new SMSRequest();
        mSMSRequest.setTemplate("Reputation Live Default Message");
    }

    /**
     * Shows or hides the send progress view with an alpha fade. Visibility is set at once and
     * again when the animation ends, so a fade-out leaves the view GONE. Nothing happens when the
     * view is not ready.
     */
    private void showSendSMSProgress(final boolean show)
    {
        if (getView() == null || !isAdded() || mProgressView == null) {
            return;
        }
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        mProgressView.animate().setDuration(shortAnimTime).alpha(
            show ? 1 : 0).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Cross-fades the location header text against its progress view: show=true hides the text and
     * shows progress. The changes go through runOnUiThread, so callers need not be on the main
     * thread.
     */
    private void showGetLocationsProgress(final boolean show)
    {

        if (!isAdded()) {
            return;
        }
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                mSelectedLocationTextContainer.setVisibility(show ? View.GONE : View.VISIBLE);
                mSelectedLocationTextContainer.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        mSelectedLocationTextContainer.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });

                mGetLocationsProgress_layout.setVisibility(show ? View.VISIBLE : View.GONE);
                mGetLocationsProgress_layout.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        mGetLocationsProgress_layout.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Resets the form after a successful send: the country spinner is reset, the name cleared, the
     * inputs re-enabled and the field states cleared. When terms are required, the box is unticked
     * and send stays disabled.
     */
    private void clearAllDataAfterSend()
    {
        setSelectedCountryInTheSpinner();
        mRecipient_name.setText("");
        mRecipient_name.clearFocus();
        mRecipient_phone.clearFocus();
        mRecipient_phone.setEnabled(true);
        mRecipient_name.setEnabled(true);
        if (mEnableTermsAndConditionCheck) {
            mTermsAndConditionCheckBox.setChecked(false);
            mSend_sms.setEnabled(false);
        }
        else {
            mSend_sms.setEnabled(true);

        }
        showPhoneNumberError(false, false, 0);
        showNameError(NAME_NEUTRAL_STATE, 0);
    }

    @Override
    public String getAnalyticsClassName()
    {
        return TAG;
    }

    /**
     * The host activity must implement MainAppBarListener; any other host fails at attach time
     * with a RuntimeException.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if (context instanceof MainAppBarListener) {
            mMainAppBarListener = (MainAppBarListener)context;
        }
        else {
            throw new RuntimeException(context.toString() + " must implement MainAppBarListener");
        }
    }

    /**
     * Gets locations from the shared controller. If a fetch is running, it shows progress,
     * subscribes a listener and locks the header until the answer arrives; otherwise it uses the
     * cached result. In both paths a single location is selected automatically and the header
     * locked, while several locations leave the picker open.
     */
    private void getLocations()
    {

        if (!mHasPermission) {
            return;
        }
        final LocationsDataController locationsDataController = LocationsDataController.getInstance(R4ESMBAndroidApplication.getInstance());
        if (locationsDataController.isConnectionInProgress()) {
            // The listener hides this progress on completion or on error.
            showGetLocationsProgress(true);// It will end(stop) on onRequestComplete or on error
            // of the listener
            locationsDataController.addGetLocationsResponseListener(new ResponseListener<FeedConnectionResponse<Location>>()
            {
                @Override
                public void onRequestComplete(FeedConnectionResponse<Location> locationsRes)
                {
                    if (locationsRes == null) {
                        return;
                    }
                    showGetLocationsProgress(false);

                    mSMS_app_bar_layout.setEnabled(true);
                    List<Location> locations = locationsRes.getItems();
                    // A single location needs no picker, so it is selected and the arrow hidden.
                    if (locations != null && locations.size() == 1) {
                        //Get single location
                        mSelectedLocation = locations.get(0);
                        mSMS_app_bar_layout.setEnabled(false);
                        mLocationRightArrow.setVisibility(View.GONE);
                        setLocationText();
                    }
                    else {
                        mSMS_app_bar_layout.setEnabled(true);
                        mLocationRightArrow.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(int errorCode, String description)
                {

                    // A failed load shows the network error only when nothing is selected, and the
                    // header stays tappable so the picker can still be opened.
                    showGetLocationsProgress(false);
                    //Show error
                    if (mSelectedLocation == null) {
                        mGetLocationNetworkError.setVisibility(View.VISIBLE);
                    }

                    mSMS_app_bar_layout.setEnabled(true);
                    mLocationRightArrow.setVisibility(View.VISIBLE);
                }
            });
            //Disable location selection while loading
            mSMS_app_bar_layout.setEnabled(false);
        }
        else {
            // A failed last fetch shows the network error only when no location is selected.
            if (!LocationsDataController.getInstance(R4ESMBAndroidApplication.getInstance()).getResponseStatus().isSuccessStatus
                && mSelectedLocation == null) { //Do not show error message if a location is already selected
                mGetLocationNetworkError.setVisibility(View.VISIBLE);
            }

            mSMS_app_bar_layout.setEnabled(true);
            mLocationRightArrow.setVisibility(View.VISIBLE);
            List<Location> locations = locationsDataController.getLocations();

            if (locations != null && locations.size() == 1) { //Locations already fetched
                mSelectedLocation = locations.get(0);
                mSMS_app_bar_layout.setEnabled(false);
                mLocationRightArrow.setVisibility(View.GONE);
                setLocationText();
            }
        }
    }

    /**
     * Runs when this tab becomes current again. It restores the title, hides the tabs, reinstalls
     * this header in the shared app bar container and refreshes the location text.
     */
    @Override
    public void onFragmentSwitched()
    {
        if (mMainAppBarListener != null) {
            mMainAppBarListener.setAppBarTitle(getString(R.string.sms_title));
            mMainAppBarListener.hideTabLayout();
            RelativeLayout appBarMainContainer = mMainAppBarListener.getAppBarMainContainer();
            appBarMainContainer.removeAllViews();
            if (mSMS_app_bar_layout != null) {
                appBarMainContainer.addView(mSMS_app_bar_layout);
            }
            setLocationText();
        }
    }

    /**
     * Builds the listener that the phone formatting watcher calls. Each change cancels the pending
     * check and clears the phone state. After the change, a validation is scheduled 1.8 s later
     * unless the field carries a tag, and the country spinner is updated from the new text.
     */
    @Override
    protected void initNumberFormattingTextWatcherListener()
    {
        final Runnable phoneNumberValidationTask = new Runnable()
        {
            public void run()
            {
                if (isAdded()) {
                    // Checks only once a location and a country are set and the field holds more
                    // than its prefix.
                    if (mSelectedLocation != null &&
                        !mRecipient_phone.getText().toString().isEmpty() &&
                        !(mRecipient_phone.getText().toString().equals(mRecipient_phone.mPrefix)) &&
                        mSelectedCountry!=null) {
                        checkAndGenerateValidNumber(mRecipient_phone.getText().toString());
                    }
                }
            }
        };
        mOnPhoneChangedListener = new CustomPhoneNumberFormattingTextWatcher.CustomPhoneNumberFormattingTextWatcherListener()
        {
            @Override
            public void onTextChanged(int after)
            {
                mPhoneNumberValidationHandler.removeCallbacks(phoneNumberValidationTask);
                showPhoneNumberError(false, false, 0);
            }

            @Override
            public void afterTextChanged(String s)
            {
                if (mRecipient_phone.getTag() == null) {
                    mPhoneNumberValidationHandler.postDelayed(phoneNumberValidationTask, DELAY);
                }
                updateSpinnerOnNumberChanged(s);
            }
        };
        mPhoneNumberFormattingTextWatcher.setCustomPhoneNumberFormattingTextWatcherListener(mOnPhoneChangedListener);


    }

    /**
     * Shows one of three phone states: error (message and wrong icon), valid (check icon, no
     * message) or neutral (neither). The spinner's top margin follows the state: the dimension
     * value for error or valid, zero for neutral.
     */
    private void showPhoneNumberError(final boolean showError, final boolean isValid, final int errorMessage)
    {
        boolean addMargin = true;
        if (!showError) {
            mRecipient_phone_textInput.setError(null);
            if (isValid) {
                mRecipient_phone.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_correct,0);
            }
            else {
                mRecipient_phone.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                addMargin = false;
            }
        }
        else {
            mRecipient_phone_textInput.setError(getString(errorMessage));
            mRecipient_phone.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_wrong,0);
        }
        if (addMargin) {
            LinearLayout.LayoutParams spinner_layout_param = (LinearLayout.LayoutParams) mSpinner.getLayoutParams();
            spinner_layout_param.topMargin = (int)getResources().getDimension(R.dimen.fragment_sms_spinner_margin_top);
            mSpinner.setLayoutParams(spinner_layout_param);
        }
        else {
            LinearLayout.LayoutParams spinner_layout_param = (LinearLayout.LayoutParams) mSpinner.getLayoutParams();
            spinner_layout_param.topMargin = 0;
            mSpinner.setLayoutParams(spinner_layout_param);
        }
    }

    /**
     * Applies a name state: neutral clears the icon and message, valid shows the check icon, and
     * error and warning show their own icon and message. Error and warning share the
     * TextInputLayout error line, so its color is set first through mNameErrorView when reflection
     * found it.
     */
    private void showNameError(int state, int errorMessage)
    {
        if (state == NAME_NEUTRAL_STATE) {
            mRecipient_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mRecipient_name_textInput.setError(null);
        }
        else if (state == NAME_VALID_STATE) {
            mRecipient_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_correct, 0);
            mRecipient_name_textInput.setError(null);
        }
        else if (state == NAME_ERROR_STATE) {
            mRecipient_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_wrong, 0);
            if (mNameErrorView != null) {
                mNameErrorView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_input_error_text_color));
            }
            mRecipient_name_textInput.setError(getString(errorMessage));
        }
        else if (state == NAME_WARNING_STATE) {
            mRecipient_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warn, 0);
            if (mNameErrorView != null) {
                mNameErrorView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_input_warning_text_color));
            }
            mRecipient_name_textInput.setError(getString(errorMessage));
        }
    }

    /**
     * show=false hides the form and displays errorMessage in its place. show=true ignores
     * errorMessage.
     */
    private void showSMSContainerView(final boolean show, int errorMessage)
    {
        if (show) {
            mSms_container.setVisibility(View.VISIBLE);
            mContentMessageTextView.setVisibility(View.GONE);
        }
        else {
            mSms_container.setVisibility(View.GONE);
            mContentMessageTextView.setVisibility(View.VISIBLE);
            mContentMessageTextView.setText(errorMessage);
        }
    }

    /**
     * Requests a circular reveal on the next onHiddenChanged.
     */
    public void showCircularReveal(boolean showCircularReveal)
    {
        this.mShowCircularReveal = showCircularReveal;
    }

    /**
     * Fades the tenant loading view in or out in the same way as the send progress. It does
     * nothing when the fragment is not added or the view or that child is missing.
     */
    public void showTenantProgressView(final boolean show)
    {
        View view = getView();
        if (view == null || !isAdded()) {
            return;
        }
        final View tenantProgressView = view.findViewById(R.id.tenant_progress_view);
        if (tenantProgressView == null) {
            return;
        }
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        tenantProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        tenantProgressView.animate().setDuration(shortAnimTime).alpha(
            show ? 1 : 0).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                tenantProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    // Maps SMS error codes to their message strings; other codes get the default error message.
    public static SparseIntArray sms_errorcode_message_map;
    static {
        // Keys are the error code constants above; onError looks codes up with indexOfKey.
        sms_errorcode_message_map = new SparseIntArray();
        sms_errorcode_message_map.put(SMS_ERROR_CODE_BLOCKED_NUMBER, R.string.error_sms_opted_out);
        sms_errorcode_message_map.put(SMS_DE_DUPE_ERROR_CODE, R.string.error_sms_over_survey_protection);
        sms_errorcode_message_map.put(SMS_INVALID_TEMPLATE_ERROR_CODE, R.string.error_sms_invalid_template);
        sms_errorcode_message_map.put(SMS_ERROR_CODE_INVALID_NUMBER, R.string.error_sms_unsupported_phone_number);
    }
}
