/*
 * Base activity that gives its screens shared UI helpers: one indeterminate progress dialog,
 * toasts, a dialog asking before a link opens in an outside app, and a network-failure dialog
 * after repeated failed fetches. The progress dialog is built in onCreate, reused by every show
 * and dismiss call, and dismissed again in onPause and onDestroy. createPdf slices a tall bitmap
 * into fixed-height PDF pages, writes them to a file, then hands the file to openGeneratedPDF,
 * which shares it through a FileProvider URI.
 */
package com.caldara.tapwrench.shared;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.util.IFragmentInteractionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BaseActivityWithInteraction extends BaseActivity implements IFragmentInteractionListener{
	/**
	 * Null until onCreate builds it, which is why every show and dismiss helper checks it for null
	 * first.
	 */
	protected MaterialDialog progressDialog;
	/**
	 * Counts handleFailedFetch calls since the last network dialog; it is reset to 0 each time the
	 * third call is reached.
	 */
	private int mFailedRequestsCounter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.progressDialog = new MaterialDialog.Builder(this)
				.content(R.string.loading)
				.progress(true, 0)
				.progressIndeterminateStyle(false)
				.canceledOnTouchOutside(false)
				.build();
	}
	
	@Override
	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		if(imm != null && getCurrentFocus() != null){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	@Override
	protected void onPause() {
		// Closing the dialog on pause and destroy keeps it from staying open while the activity
		// leaves the foreground.
		dismissProgressDialog();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	public void askToOpenBrowserWithUrl(final String url) {
		String contentMsg = getString(R.string.open_landing_link_string_format, url);
		MaterialDialog.SingleButtonCallback linkCallback = new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
				// Only the positive button opens the link; the negative button just closes the
				// dialog.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		};
		new MaterialDialog.Builder(this)
				.title(R.string.open_landing_link_title_string)
				.content(contentMsg)
				.positiveText(R.string.youtube_video_alert_yes)
				.onPositive(linkCallback)
				.negativeText(R.string.youtube_video_alert_later)
				.canceledOnTouchOutside(false)
				.show();
	}

	@Override
	public void dismissProgressDialog() {
		if(this.progressDialog != null && this.progressDialog.isShowing()){
			this.progressDialog.dismiss();
		}
	}

	@Override
	public void showProgressDialog() {
		if(this.progressDialog != null){
			progressDialog.show();
		}
	}

    /**
     * Shows the progress dialog with the specified string.
     * If the dialog is already shown, it will be dismissed and shown again.
     * @param progressText the text to show on the progress dialog
     */
	public void showProgressDialog(String progressText) {
		// Dismissing first means a dialog that is already showing gets its new text and is shown
		// again.
		dismissProgressDialog();
		if (this.progressDialog != null) {
			progressDialog.setContent(progressText);
			showProgressDialog();
		}
	}

	@Override
	public void showToastWithMessage(int strId) {
		showToastWithMessage(strId, Toast.LENGTH_SHORT);
	}
	
	@Override
	public void showToastWithMessage(int strId, int duration) {
		Toast.makeText(this, strId, duration).show();
	}
	
	@Override
	public void showToastWithMessage(String message) {
		showToastWithMessage(message, Toast.LENGTH_SHORT);
	}
	
	@Override
	public void showToastWithMessage(final String message, int duration) {
		Toast.makeText(this, message, duration).show();
	}
	
	@Override
	public void handleFailedFetch(final String message) {
		// Calls 1 and 2 only hide the progress dialog and log the message. Call 3 shows the
		// network dialog instead and resets the count, so call 4 logs again.
		mFailedRequestsCounter++;
		Runnable runnable;
		if (mFailedRequestsCounter >= 3) {
			mFailedRequestsCounter = 0;
			runnable = new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
					new MaterialDialog.Builder(BaseActivityWithInteraction.this)
							.title(R.string.check_network_title)
							.content(R.string.check_network_message)
							.positiveText(R.string.text_ok)
							.build()
							.show();
				}
			};
		} else {
			runnable = new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
					if (message != null) {
						Crashlytics.logException(new Exception(message));
					}
				}
			};
		}
		// Dialogs must be touched on the UI thread, and this lets callers report failures from a
		// worker thread.
		runOnUiThread(runnable);
	}

	@Override
	public void finishMyActivity() {
		finish();
	}

	@Override
	public String getMyPackageName() {
		return getPackageName();
	}

    @Override
    public void createPdf(Bitmap bitmap, String filepath) {
        File file = new File(filepath);
        if (file.exists()) {
            file.delete();
        }

        final int DPI = 120;
        // Fixed page height in bitmap pixels. Every page uses this height, including the last one.
        final int MAX_PIXELS_COUNT_PER_PAGE = 3368;
        int width = bitmap.getWidth();
        // round up so that a height that is an exact multiple of the page height adds no empty page
        int numOfPages = (bitmap.getHeight() + MAX_PIXELS_COUNT_PER_PAGE - 1) / MAX_PIXELS_COUNT_PER_PAGE;

        PdfDocument document = new PdfDocument();
        int pageHeight = MAX_PIXELS_COUNT_PER_PAGE;
        // A margin of DPI pixels on each side; drawing the slice at x = DPI centres it across the
        // page width.
        int pageWidth = width + 2 * DPI;
        for (int pageNumber = 0; pageNumber < numOfPages; ++pageNumber) {
            // The last page gets a shorter slice and is left blank below it. For a 7000-pixel-high
            // bitmap there are 3 pages, and page 2 has 7000 - 6736 = 264 pixels left.
            int numOfPixelsLeft = bitmap.getHeight() - (pageNumber * MAX_PIXELS_COUNT_PER_PAGE);

            PdfDocument.PageInfo pageInfo =
                    new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create();
            PdfDocument.Page page = document.startPage(pageInfo);

            int y = pageNumber * MAX_PIXELS_COUNT_PER_PAGE;
            Bitmap slice = Bitmap.createBitmap(bitmap, 0, y, width, Math.min(MAX_PIXELS_COUNT_PER_PAGE, numOfPixelsLeft));
            Canvas canvas = page.getCanvas();
            canvas.drawBitmap(slice, DPI, 0, null);
            document.finishPage(page);
        }

        // The stream is closed by try-with-resources and the document by finally, whether the
        // write succeeds or not. On an IOException the method returns before the success toast and
        // before the PDF is opened.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            document.writeTo(fos);
        } catch (IOException e) {
            e.printStackTrace();
            showToastWithMessage("Something went wrong: " + e.toString());
            return;
        } finally {
            document.close();
        }

        showToastWithMessage("PDF is created!");
        openGeneratedPDF(filepath);
    }

    @Override
    public void openGeneratedPDF(String path) {
        File file = new File(path);
        // If the file is missing, nothing is opened and no message is shown.
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FileProvider needs an authority that matches a provider the app declares. The
            // authority here is the package name plus a fixed suffix.
            Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".caldara.app.provider", file);
            intent.setDataAndType(uri, "application/pdf");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Without the read grant, the receiving viewer could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivity(intent);
            }
            catch(ActivityNotFoundException e) {
                showToastWithMessage("There's no available app to open this pdf file");
            }
        }
    }


	protected Bundle getExtrasBundle(Bundle savedInstanceState) {
		// If savedInstanceState is non-null it is returned. Otherwise the intent extras are
		// returned if present, else null.
		Bundle extrasBundle = null != getIntent() && null != getIntent().getExtras() ? getIntent().getExtras() : savedInstanceState;
		return null == savedInstanceState ? extrasBundle : savedInstanceState;
	}
}
