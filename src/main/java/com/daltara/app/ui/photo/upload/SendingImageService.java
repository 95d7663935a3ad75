/*
 * Uploads one captured photo group in the background, on the IntentService worker thread, so each
 * network call blocks in turn. onHandleIntent loads the group by id, and prepareUpload fills the
 * shared fields for image path, location, capture time and bucket that the later steps read. The
 * main image goes to S3 with byte progress, then a thumbnail preview, and then submitSnapshot
 * registers the snapshot with the API and marks the group DONE. A retry run resumes at whichever
 * of those steps the stored group shows as unfinished. Progress, success and failure go out as
 * local "UPLOAD_LISTENER" broadcasts with a type extra.
 */
package com.daltara.app.ui.photo.upload;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.facebook.appevents.AppEventsLogger;
import com.orm.SugarRecord;
import com.ourcartapp.R;
import com.daltara.app.activities.LoadingActivity;
import com.daltara.app.controllers.SurveyController;
import com.daltara.app.entities.Photo;
import com.daltara.app.entities.PhotoGroup;
import com.daltara.app.model.json.Snapshot;
import com.daltara.app.model.json.UserActivity;
import com.daltara.app.utils.AnalyticsTracker;
import com.daltara.app.utils.AppLog;
import com.daltara.app.utils.BalanceManager;
import com.daltara.app.utils.JsonHelper;
import com.daltara.app.utils.PreferenceHelper;
import com.daltara.app.utils.StoragePaths;
import com.daltara.app.utils.network.RequestCodes;
import com.daltara.app.utils.network.request.ApiRequest;

import il.co.taldatro.infrastructure.imaging.ImageResult;
import il.co.taldatro.infrastructure.models.ApiError;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class SendingImageService extends IntentService
{
	private final static String TAG = SendingImageService.class.getSimpleName();
	protected PhotoGroup photoGroup;
	protected String imagePath;
	protected Location location;
	protected long captureTimestamp;
	/**
	 * Estimated total bytes for the progress percentage, set from the image file size before
	 * uploadImageToS3 runs.
	 */
	protected long uploadSize;
	/**
	 * Running byte count from progress events, reset to 0 before each S3 upload.
	 */
	protected long transferred;
	protected String bucketName;
	protected boolean retry;

	private final ProgressListener progressListener = new ProgressListener()
	{
		@Override
		public void progressChanged(ProgressEvent progressEvent)
		{
			// Worked example: with uploadSize 2,100,000 and transferred 1,050,000, progress is 50;
			// zero is never broadcast. Because of the 5% margin, the image bytes alone reach only
			// about 95, and 100 is sent after the snapshot is registered.
			transferred += progressEvent.getBytesTransferred();
			int progress = (int) (((float) transferred / uploadSize) * 100);
			if (progress != 0)
			{
				notifyProgress(progress);
			}
		}
	};

	public SendingImageService()
	{
		// TAG also names the IntentService worker thread.
		super(TAG);
	}

	public static void start(Context context, long groupID)
	{
		start(context, groupID, false);
	}

	/**
	 * A group id of 0 is ignored by onHandleIntent; retry chooses between a full upload and
	 * resuming unfinished steps.
	 */
	public static void start(Context context, long groupID, boolean retry)
	{
		Intent i = new Intent(context, SendingImageService.class);
		i.putExtra("com.daltara.app.EXTRA_GROUP_ID", groupID);
		i.putExtra("com.ourcartapp.EXTRA_RETRY", retry);
		context.startService(i);
	}

	/**
	 * Builds one thumbnail from every photo in the group at the device's screen width and JPEG
	 * quality 70. It uploads it under the snapshot name with ".jpg" replaced, e.g. "abc.jpg"
	 * becomes "abc_thumbnail.jpg". Exceptions propagate to uploadImageToS3.
	 */
	private void uploadPreview(AmazonS3Client s3Client) throws IOException
	{
		String previewName = photoGroup.getSnapshotName();
		AppLog.info(TAG, "Getting screen size");
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		// From API 17, getRealSize gives the full display size including system decorations; older
		// versions use getSize.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			windowManager.getDefaultDisplay().getRealSize(size);
		}
		else
		{
			windowManager.getDefaultDisplay().getSize(size);
		}
		AppLog.info(TAG, "Initializing preview image");
		ImageResult.Builder builder = new ImageResult.Builder(this.getApplicationContext()).setWidth(size.x).setQuality(70)
																					  .setFileName("GROUP_" + photoGroup.getId() + "_thumbnail" + ".jpg");
		for (Photo photo : photoGroup.getPhotos())
		{
			builder.addSourcePath(photo.getPath());
		}
		AppLog.info(TAG, "Creating preview image");
		ImageResult result = builder.build();
		PutObjectRequest previewUpload = new PutObjectRequest(bucketName, previewName.replace(".jpg", "_thumbnail.jpg"), result.file);
		AppLog.info(TAG, "Starting upload preview image");
		try
		{
			s3Client.putObject(previewUpload);
		}
		finally
		{
			// The temporary thumbnail is deleted whether or not the upload succeeded.
			result.file.delete();
		}

		AppLog.info(TAG, "Finished upload preview image");
	}

	private void sendUploadBroadcast(String msg, LoadingActivity.UploadEventType status)
	{
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
				new Intent("UPLOAD_LISTENER")
						.putExtra("com.daltara.app.EXTRA_TYPE", status)
						.putExtra("com.daltara.app.MESAGE", msg));
	}

	public static boolean isRunning(Context context)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches by class name across all running services, so any instance in the process
		// counts.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (SendingImageService.class.getName().equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	private void prepareUpload()
	{
		// A stored path from an earlier stitch is reused; otherwise only receipts are stitched,
		// and a non-receipt keeps a null path, which makes both upload paths skip uploading.
		if (photoGroup.getImagePath() == null)
		{
			imagePath = photoGroup.isReceipt() ? createStitchedImage() : null;
		}
		else
		{
			imagePath = photoGroup.getImagePath();
		}

		// Rebuilds a Location from the stored coordinates; the provider name is left empty.
		location = new Location("");
		location.setLatitude(photoGroup.getLat());
		location.setLongitude(photoGroup.getLon());
		captureTimestamp = photoGroup.getSnapshotCaptureTs();
		bucketName = StoragePaths.getUserFilesPath();
	}

	/**
	 * Resumes the upload: if the image is not on S3 yet, it runs the full upload, which then
	 * submits; if it is on S3 but has no snapshot id, it only submits. A missing image file marks
	 * the group DONE instead.
	 */
	private void retryUpload()
	{
		File file = imagePath == null ? null : new File(imagePath);
		if (file != null && file.exists())
		{
			// Upload size estimate: file size plus 5%
			int length = (int) file.length();
			// Worked example: a 2,000,000-byte file gives margin 100,000 and uploadSize 2,100,000.
			int margin = (length * 5) / 100;
			uploadSize = file.length() + margin;
			if (!photoGroup.isUploadedToS3())
			{
				uploadImageToS3();
			}
			else if (photoGroup.getSnapshotId() == null)
			{
				submitSnapshot();
			}
		}
		else
		{
			photoGroup.setStatus(PhotoGroup.DONE);
			photoGroup.save();
		}
	}

	private void uploadImageToS3()
	{
		String rootUrl = StoragePaths.getHost(this);
		String snapshotName = photoGroup.getSnapshotName();
		// Connection and socket timeouts of 60 seconds each.
		ClientConfiguration clientConfiguration = new ClientConfiguration().withConnectionTimeout(60 * 1000).withSocketTimeout(60 * 1000);
		AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(getString(R.string.s3_access_key), getString(R.string.s3_secret_key)),
													 clientConfiguration);
		PutObjectRequest request = new PutObjectRequest(bucketName, snapshotName, new File(imagePath));
		s3Client.setEndpoint(rootUrl);
		request.setGeneralProgressListener(progressListener);
		transferred = 0;
		// success turns true only after both the image and the preview uploads; a failure in
		// either reports FAIL_UNKNOWN and stores false.
		boolean success = false;
		try
		{
			s3Client.putObject(request);
			uploadPreview(s3Client);
			success = true;
			AppLog.info(TAG, "Snapshot URL: " + rootUrl + "/" + bucketName + "/" + snapshotName);

			// Runs only after both uploads; submitSnapshot handles its own API failures, so the S3
			// flag stays true even if registration fails.
			submitSnapshot();
		}
		catch (Exception e)
		{
			reportFailure();
			AppLog.debug(TAG, e.toString());
		}
		photoGroup.setUploadedToS3(success);
		// The flag is also written straight to the PHOTO_GROUP row as "1" or "0", so a later retry
		// can see that the S3 step is done.
		SugarRecord.executeQuery("UPDATE PHOTO_GROUP SET UPLOADED_TO_S3 =? WHERE ID =? ", success ? "1" : "0", "" + photoGroup.getId());
	}

	private void submitSnapshot()
	{
		// The photo count is sent as the snapshot's number of parts.
		long parts = photoGroup.getPhotosSize();
		String snapshotName = photoGroup.getSnapshotName();
		try
		{
			Snapshot snapshot = new Snapshot(snapshotName, location, parts, captureTimestamp, photoGroup.isReported());
			snapshot.setPhoneGravity(photoGroup.getPhoneGravity());
			RequestFuture future = RequestFuture.newFuture();
			ApiRequest.execute(this, RequestCodes.CREATE_SNAPSHOT, null, JsonHelper.toJson(snapshot), future);
			// Blocks the worker thread until the API answers; failures arrive as
			// ExecutionException wrapping the cause.
			Snapshot apiResponse = (Snapshot) future.get();
			String snapshotId = apiResponse.getSnapshotId();
			photoGroup.setSnapshotId(snapshotId);
			BalanceManager.getInstance(this).updateBalance(apiResponse.getBalances(), BalanceManager.RewardAction.UPLOADED);
			// The final 100% progress is sent before success, and the group is saved as DONE with
			// its new snapshot id.
			notifyProgress(100);
			notifySuccess();
			photoGroup.setStatus(PhotoGroup.DONE);
			photoGroup.save();
			if (retry)
			{
				// Toasts need a looper, which the service's worker thread lacks
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public void run()
					{
						Toast.makeText(SendingImageService.this, "Your pending uploads have been successfully submitted", Toast.LENGTH_SHORT).show();
					}
				});
			}
			SurveyController.incrementSurveyCounter(1);

			// A user who has snapped gets no more snap reminders
			PreferenceHelper preferences = PreferenceHelper.getInstance(this);
			UserActivity userActivity = preferences.getObject(R.string.pref_user_activity, UserActivity.class);
			userActivity.setSnapTime(Calendar.getInstance().getTimeInMillis());
			preferences.put(R.string.pref_user_activity, userActivity);

			AnalyticsTracker.track("Receipt Upload Completed");
			AnalyticsTracker.incrementProfileProperty("Receipt Uploaded");
			AnalyticsTracker.registerSuperProperty("Used Receipt Upload", true);
			AppEventsLogger.newLogger(this).logEvent("Snapped");
		}
		catch (InterruptedException | ExecutionException e)
		{
			// Only an ApiError with code 40905 takes this branch: a FAIL_FRAUD broadcast, and
			// IS_FRAUD set on the row matched by snapshot name, with the status left unchanged.
			// Every other failure is reported as FAIL_UNKNOWN.
			if (e instanceof ExecutionException
					&& e.getCause() instanceof ApiError
					&& ((ApiError) e.getCause()).getErrorCode() == 40905)
			{

				LocalBroadcastManager.getInstance(this).sendBroadcast(
						new Intent("UPLOAD_LISTENER")
								.putExtra("com.daltara.app.EXTRA_TYPE", LoadingActivity.UploadEventType.FAIL_FRAUD));
				SugarRecord.executeQuery("UPDATE PHOTO_GROUP SET IS_FRAUD=? WHERE SNAPSHOT_NAME=? ", "1", snapshotName);
			}
			else
			{
				reportFailure();
			}
		}
	}

	private void reportFailure()
	{
		// Failure broadcasts carry a user-facing message from resources, unlike the other event
		// types.
		sendUploadBroadcast(getString(R.string.error_image_sending), LoadingActivity.UploadEventType.FAIL_UNKNOWN);
	}

	public void notifySuccess()
	{
		LocalBroadcastManager.getInstance(this)
							 .sendBroadcast(new Intent("UPLOAD_LISTENER").putExtra("com.daltara.app.EXTRA_TYPE", LoadingActivity.UploadEventType.SUCCESS));
	}

	public void notifyProgress(int progress)
	{
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				new Intent("UPLOAD_LISTENER")
						.putExtra("com.daltara.app.EXTRA_TYPE", LoadingActivity.UploadEventType.PROGRESS)
						.putExtra("com.daltara.app.PROGRESS", progress));
	}

	/**
	 * Combines all photos into one image at the configured resize width, in a file named
	 * GROUP_<id>. The path is stored on the object and in the database so later runs reuse it
	 * through prepareUpload. Any exception is logged to Crashlytics and gives null, leaving the
	 * path unset.
	 */
	public String createStitchedImage()
	{
		try
		{
			String groupName = "GROUP_" + photoGroup.getId();

			List<Photo> photos = photoGroup.getPhotos();
			ImageResult.Builder builder = new ImageResult.Builder(this).setWidth(getResources().getInteger(R.integer.resize_width))
																   .setFileName(groupName);
			for (Photo p : photos)
			{
				builder.addSourcePath(p.getPath());
			}

			ImageResult result = builder.build();
			photoGroup.setImagePath(result.path);
			SugarRecord.executeQuery("UPDATE PHOTO_GROUP SET IMAGE_PATH =? WHERE ID =? ", "" + result.path, "" + photoGroup.getId());
			return result.path;
		}
		catch (Exception e)
		{
			com.crashlytics.android.Crashlytics.logException(new Exception("Can't create stitched image, Error: " + e.getMessage()));
			return null;
		}
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		retry = intent.getBooleanExtra("com.ourcartapp.EXTRA_RETRY", false);
		long groupID = intent.getLongExtra("com.daltara.app.EXTRA_GROUP_ID", 0);
		// An intent without a group id does nothing.
		if (groupID == 0)
		{
			return;
		}
		photoGroup = SugarRecord.findById(PhotoGroup.class, groupID);
		prepareUpload();
		if (!retry)
		{
			// First attempt: the estimate and the upload happen only when the image file exists.
			File file = imagePath == null ? null : new File(imagePath);
			if (file != null && file.exists())
			{
				// Upload size estimate: file size plus 5%
				int length = (int) file.length();
				int margin = (length * 5) / 100;
				uploadSize = file.length() + margin;
				// Image size is logged in megabytes, e.g. 2,097,152 bytes become 2.0.
				AnalyticsTracker.track("Receipt Upload Started", "Image Parts", photoGroup.getPhotosSize(), "Image Size",file.length() / 1024f / 1024f);
				uploadImageToS3();
			}
			else
			{
				// A missing image file or path sets status IN_PROGRESS and saves it instead of uploading.
				photoGroup.setStatus(PhotoGroup.IN_PROGRESS);
				photoGroup.save();
			}

		}
		else
		{
			retryUpload();
		}
	}
}
