/*
 * Collects consent from the person in the photo before the post is composed. The name must not be
 * blank and the pad must hold a stroke. The pad is then drawn to a bitmap and written as a JPEG in
 * the app's files directory. Its path, the name and the photo path the caller passed in are handed
 * to SocialPostingActivity, and this screen closes. SignatureView keeps a single Path, which
 * touches extend and clear resets.
 */
package com.dorlenia.r4e.mobile.application.android.ui.snap_engage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.dorlenia.r4e.mobile.application.android.MainTabActivity;
import com.dorlenia.r4e.mobile.application.android.R;
import com.dorlenia.r4e.mobile.application.android.ui.base.AbstractReputationActivity;
import com.dorlenia.r4e.mobile.application.android.ui.snap_engage.socialPosting.SocialPostingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Asks the person in the photo for consent: their name and a drawn signature. The signature is
 * saved as a JPEG, and both go on with the photo to the post composer.
 */
public class ConsentActivity extends AbstractReputationActivity {

    private static final String TAG = ConsentActivity.class.getSimpleName();
    /**
     * Each signature is saved under the same name, so a new one overwrites the last.
     */
    public static final String SIGNATURE_IMAGE_NAME = "r4eSignature.jpg";

    private EditText mPostersNameView;
    private TextInputLayout mPostersNameTextInput;
    private SignatureView mSignatureView;

    @Override
    public String getAnalyticsClassName() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent);
        setActionBarTitle(getString(R.string.consent_title));
        mPostersNameView = (EditText) findViewById(R.id.posters_name);
        mPostersNameTextInput = (TextInputLayout) findViewById(R.id.posters_name_textInput);
        mSignatureView = (SignatureView) findViewById(R.id.signature_view);
        findViewById(R.id.clear_signature).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignatureView.clear();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_next) {
            onNext();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onNext() {
        // Trimmed, so a name made only of spaces counts as empty.
        String postersName = mPostersNameView.getText().toString().trim();
        mPostersNameTextInput.setError(null);
        if (postersName.isEmpty()) {
            mPostersNameTextInput.setError(getString(R.string.error_field_required));
            return;
        }
        if (mSignatureView.isEmpty()) {
            Toast.makeText(this, R.string.error_signature_required, Toast.LENGTH_LONG).show();
            return;
        }
        File signatureFile = new File(getFilesDir(), SIGNATURE_IMAGE_NAME);
        // Try-with-resources closes the stream on both paths; if the write fails, a generic error
        // is shown and the screen stays open.
        try (FileOutputStream out = new FileOutputStream(signatureFile)) {
            // Saved as a JPEG at quality 90 of 100; JPEG has no alpha channel, which is why
            // getBitmap paints a white background first.
            mSignatureView.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, R.string.GENERIC_ERROR, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, SocialPostingActivity.class);
        // The photo path is passed on unchanged from this screen's own intent and is null if the
        // caller gave none.
        intent.putExtra(MainTabActivity.CAMERA_IMAGE_PATH_EXTRA, getIntent().getStringExtra(MainTabActivity.CAMERA_IMAGE_PATH_EXTRA));
        intent.putExtra("signature_image_path_extra", signatureFile.getAbsolutePath());
        intent.putExtra("posters_name_extra", postersName);
        startActivity(intent);
        // Finishing here means Back from the composer skips this screen.
        finish();
    }

    /**
     * A pad the finger signs on, in black strokes.
     */
    public static class SignatureView extends View {

        private final Path mPath = new Path();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public SignatureView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(6f);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Any other action, such as a cancel, is left unhandled and does not redraw.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each press starts a new stroke in the same path, so earlier strokes stay.
                    mPath.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                // The release point is joined too, so a stroke ends where the finger lifts.
                case MotionEvent.ACTION_UP:
                    mPath.lineTo(event.getX(), event.getY());
                    break;
                default:
                    return false;
            }
            // Redrawing after every point makes the stroke follow the finger.
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(mPath, mPaint);
        }

        public boolean isEmpty() {
            return mPath.isEmpty();
        }

        /**
         * Resetting empties the path, so isEmpty is true again until the next stroke.
         */
        public void clear() {
            mPath.reset();
            invalidate();
        }

        /**
         * The signature in black on white, the size of the pad.
         */
        public Bitmap getBitmap() {
            // A width or height of 0, as before layout, would make createBitmap throw, so each is
            // at least 1 pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            // Drawn with the same paint and view coordinates as on screen, so the file matches
            // what was seen.
            canvas.drawPath(mPath, mPaint);
            return bitmap;
        }
    }
}
