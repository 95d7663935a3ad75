package il.co.taldatro.infrastructure.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ourcartapp.R;
import il.co.taldatro.infrastructure.camera.CameraActivity;
import il.co.taldatro.infrastructure.imaging.ImageResult;

public abstract class ReceiptCaptureActivity extends CameraActivity
{
	private final ReceiptViews views = new ReceiptViews();

	/**
	 * Crop ratio passed to the image builder when creating the preview of the previous receipt.
	 */
	protected float previewCropRatio = 0.25f;




	@Override
	protected void onCameraCreate(Bundle savedInstanceState)
	{
	}

	/**
	 * Called when the help button has been clicked.
	 */
	protected void onHelpClicked()
	{

	}

	/**
	 * Called when the close button has been clicked.
	 */
	protected void onCloseClicked()
	{
		finish();
	}

	/**
	 * Gets the path of the previous receipt.
	 * @return the receipt's path
	 */
	protected String getImagePath()
	{
		String path = null;

		try
		{
			// A missing extras bundle throws here, and the result stays null, which means there is
			// no previous receipt.
			path = getIntent().getExtras().getString("file");
		}
		catch (Exception e)
		{
			Log.i("ReceiptCameraActivity", "This is the first photo.");
		}

		return path;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt);

		// Bind the main views
		views.helpButton = findViewById(R.id.btn_help);
		views.closeButton = findViewById(R.id.btn_close);
		views.previewImage = (ImageView) findViewById(R.id.img_previous_preview);
		views.frame = findViewById(R.id.lyt_frame);

		// Set button click listeners
		views.helpButton.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onHelpClicked();
				}
			}
		);
		views.closeButton.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onCloseClicked();
				}
			}
		);

		// Show the previous photo that was taken
		final String imagePath = getImagePath();
		if (imagePath != null)
		{
			// Set the preview image
			views.previewImage.setVisibility(View.VISIBLE);
			// Posting waits until after layout, so getWidth() returns the measured width instead
			// of 0.
			views.previewImage.post(
				new Runnable()
				{
					@Override
					public void run()
					{
						// If building the preview fails, the image view stays visible but empty.
						try
						{
							int width = views.previewImage.getWidth();

							ImageResult result =
								new ImageResult.Builder(ReceiptCaptureActivity.this)
									.addSourcePath(imagePath)
									.setWidth(width)
									.setCropRatio(previewCropRatio)
									.build();

							views.previewImage.setImageBitmap(result.bitmap);
						}
						catch (Exception e)
						{
						}
					}
				}
			);
		}
	}


	private static class ReceiptViews
	{
		public View helpButton;
		public View closeButton;
		public View frame;
		public ImageView previewImage;
	}
}
