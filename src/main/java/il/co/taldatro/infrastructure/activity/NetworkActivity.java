package il.co.taldatro.infrastructure.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import il.co.taldatro.infrastructure.network.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import il.co.taldatro.infrastructure.InfrastructureApplication;
import com.ourcartapp.R;
import il.co.taldatro.infrastructure.interfaces.RequestDispatcher;
import il.co.taldatro.infrastructure.component.Component;
import il.co.taldatro.infrastructure.models.ApiError;
import il.co.taldatro.infrastructure.network.request.BaseRequest;

/**
 * Keeps one RequestState per request code so that failed requests can be run again with their
 * first arguments when connectivity returns or the user taps retry.
 */
public abstract class NetworkActivity
	extends BaseActivity
	implements RequestDispatcher
{
	private static class RequestState
	{
		RequestStatus status;
		int requestId;
		String[] args;
		Object payload;
	}

	public enum RequestStatus
	{
		START, DONE, ERROR
	}

	public enum ErrorDisplayMode
	{
		DIALOG, SNACKBAR, NONE
	}


	private static final IntentFilter connectivityFilter;
	static
	{
		connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	}


	private final SparseArray<RequestState> requestStates = new SparseArray<>();
	private RequestQueue requestQueue;

	private View errorView;
	private ViewStub loadingStub;
	private Component appComponent;

	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE
			);

			NetworkInfo info = cm.getActiveNetworkInfo();
			// getActiveNetworkInfo() is null when there is no active network, so only a connected
			// state triggers a retry.
			if (info != null && info.getState() == NetworkInfo.State.CONNECTED)
			{
				retryFailedRequests();
				hideError();
			}
		}
	};


	/**
	 * Cancels all queued requests that carry this activity's tag.
	 */
	private void cancelRequests()
	{
		// Runs from onStop. apply() both picks the requests to cancel and reports each cancelled
		// BaseRequest's task id to onRequestCancelled. The tag names this instance, so another
		// instance of the same class keeps its requests.
		requestQueue.getRequestQueue().cancelAll(
			new com.android.volley.RequestQueue.RequestFilter()
			{
				@Override
				public boolean apply(Request<?> request)
				{
					boolean shouldCancel = getRequestTag().equals(request.getTag());
					if (shouldCancel && request instanceof BaseRequest)
					{
						onRequestCancelled(((BaseRequest) request).getTaskId());
					}
					return shouldCancel;
				}
			}
		);
	}


	public abstract Request createRequest(
		int requestCode,
		String[] args,
		Object payload
	);


	/**
	 * Called when a request has started executing. Sub classes may
	 * override this method in order to execute logic.
	 *
	 * @param requestCode request's code
	 */
	public void onRequestStarted(int requestCode)
	{
		showLoading();
	}


	/**
	 * Shows an error according to the failure reason.
	 *
	 * @param requestCode the request id
	 * @param error       the error object
	 * @param <T>         the payload type
	 */
	@Override
	public <T> void onRequestError(
		int requestCode,
		VolleyError error,
		String[] args,
		T payload
	)
	{
		// ApiError is the only type shown as a dialog. Other types show a snackbar whose message
		// equals its title, and unmatched types show "Unknown error".
		ErrorDisplayMode mode = ErrorDisplayMode.SNACKBAR;
		String title = "Unknown error";
		String message = "Unknown error";
		String btnTxt = "Retry";
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				retryFailedRequests();
				hideError();
			}
		};

		if (error instanceof TimeoutError)
		{
			title = "Time out";
			message = title;
		}
		else if (error instanceof NoConnectionError)
		{
			title = "You appear to be offline";
			message = title;
		}
		else if (error instanceof NetworkError)
		{
			title = "Network error";
			message = title;
		}
		else if (error instanceof ServerError)
		{
			title = "Server error";
			message = title;
		}
		else if (error instanceof AuthFailureError)
		{
			title = "Auth failure error";
			message = title;
		}
		else if (error instanceof ParseError)
		{
			title = "Parse error";
			message = title;
		}
		else if (error instanceof ApiError)
		{
			mode = ErrorDisplayMode.DIALOG;
			title = "Server error";

			// Set the message
			if (error.getMessage() == null) message = "Server error";
			else message = error.getMessage();
		}

		showError(mode, title, message, btnTxt, listener);
	}


	/**
	 * Sets the status of a request.
	 *
	 * @param requestCode the code of request.
	 * @param status      a status to set
	 */
	public void setRequestStatus(int requestCode, RequestStatus status)
	{
		// Unknown codes are ignored, because a state exists only after executeRequest created it.
		RequestState state = requestStates.get(requestCode);
		if (state != null)
		{
			state.status = status;
			requestStates.put(requestCode, state);
		}
	}


	/**
	 * Delivers a result from the request.
	 *
	 * @param requestCode the request id
	 */
	@Override
	public <T> void onRequestSuccess(int requestCode, T result)
	{
		hideLoading();
	}


	@Override
	public void setRequestStatus(
		int requestCode,
		String[] args,
		RequestStatus status
	)
	{
		setRequestStatus(requestCode, status);
	}


	@Override
	public <Z, T> void onRequestSuccessWithArgs(
		int requestCode,
		String[] args,
		Z payload,
		T result
	)
	{
		onRequestSuccess(requestCode, result);
	}


	/**
	 * Shows an error to user.
	 *
	 * @param mode       the display mode
	 * @param title      the dialog title
	 * @param message    the dialog message
	 * @param buttonText the button's text
	 * @param listener   the click listener
	 */
	public void showError(
		ErrorDisplayMode mode,
		String title,
		String message,
		String buttonText,
		View.OnClickListener listener
	)
	{
		showErrorView(mode, title, message, buttonText, listener, null, null);
	}


	/**
	 * Shows an error to user.
	 *
	 * @param mode            the display mode
	 * @param title           the dialog title
	 * @param message         the dialog message
	 * @param buttonText      the button's text
	 * @param listener        the click listener
	 * @param secondaryText   the secondary button's text
	 * @param secondaryListener the secondary button's listener
	 */
	public void showErrorView(
		ErrorDisplayMode mode,
		String title,
		String message,
		String buttonText,
		View.OnClickListener listener,
		String secondaryText,
		View.OnClickListener secondaryListener
	)
	{
		// Hide the loading screen
		hideLoading();

		// Show the error dialog
		if (mode == ErrorDisplayMode.DIALOG)
		{
			if (errorView != null)
			{
				// On the first dialog the stub is inflated and replaced by the inflated view, so
				// later calls reuse that view. Before setContentView, errorView is null and dialog
				// mode shows nothing.
				if (errorView instanceof ViewStub)
					errorView = ((ViewStub) errorView).inflate();

				((TextView) errorView.findViewById(R.id.txt_title)).setText(title);
				((TextView) errorView.findViewById(R.id.txt_message)).setText(
					Html.fromHtml(message)
				);
				((TextView) errorView.findViewById(R.id.btn_retry)).setText(buttonText);
				errorView.findViewById(R.id.btn_retry).setOnClickListener(listener);

				View closeButton = errorView.findViewById(R.id.btn_close);
				closeButton.setOnClickListener(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							hideError();
						}
					}
				);

				// The close button is hidden unless a secondary text or listener is given. By
				// default it only hides the error.
				closeButton.setVisibility(
					secondaryText == null && secondaryListener == null ? View.GONE : View.VISIBLE
				);

				if (secondaryText != null && closeButton instanceof TextView)
					((TextView) closeButton).setText(secondaryText);

				if (secondaryListener != null)
					closeButton.setOnClickListener(secondaryListener);

				errorView.setVisibility(View.VISIBLE);
			}
		}

		// Show the error snack bar
		else if (mode == ErrorDisplayMode.SNACKBAR)
		{
			// The action button is added only when both the text and the listener are non-null.
			Snackbar snackBar = Snackbar.make(
				findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT
			);

			if (buttonText != null && listener != null)
				snackBar.setAction(buttonText, listener);

			snackBar.show();
		}
	}


	public void executeRequest(int requestCode, String[] args, Object payload)
	{
		// Create request
		BaseRequest request = (BaseRequest) createRequest(
			requestCode, args, payload
		);

		// Enqueue request
		if (request != null)
		{
			String tag = getRequestTag();
			RequestState state = requestStates.get(requestCode);
			// A state is created once per code, so later calls keep the first args and payload. A
			// DONE state stays DONE, and only ERROR is reset to START.
			if (state == null)
			{
				state = new RequestState();
				state.status = NetworkActivity.RequestStatus.START;
				state.args = args;
				state.payload = payload;
				state.requestId = requestCode;
				requestStates.put(requestCode, state);
			}
			else if (state.status == NetworkActivity.RequestStatus.ERROR)
				state.status = NetworkActivity.RequestStatus.START;

			request.setTag(tag);
			onRequestStarted(requestCode);

			// A ready result is delivered at once without queueing. onRequestStarted has already
			// shown loading, and onRequestSuccess hides it.
			if (request.isResultReady())
				onRequestSuccessWithArgs(requestCode, args, payload, request.getResult());
			else
				requestQueue.addToRequestQueue(request);
		}
	}


	/**
	 * Retries a failed request.
	 *
	 * @param requestCode the code of the request
	 */
	public void retryRequest(int requestCode)
	{
		RequestState state = requestStates.get(requestCode);
		executeRequest(requestCode, state == null ? null : state.args, state == null ? null : state.payload);
	}


	/**
	 * Invoked for each request of this activity that is cancelled when the
	 * activity stops. Sub classes may override this method in order to execute logic.
	 *
	 * @param requestCode the code of the cancelled request
	 */
	protected void onRequestCancelled(int requestCode)
	{
	}


	/**
	 * Checks whether a request has already finished, either done or failed.
	 *
	 * @param requestCode the code of request
	 * @return true if the request was done or failed before, false otherwise
	 */
	public boolean isRequestDone(int requestCode)
	{
		boolean done = false;

		try
		{
			// An unknown code gives a null state, and the caught exception makes the result false.
			RequestStatus status = requestStates.get(requestCode).status;

			done = status == RequestStatus.DONE ||
				status == RequestStatus.ERROR;
		}
		catch (Exception e)
		{
		}

		return done;
	}


	/**
	 * Checks whether the error view is being shown.
	 *
	 * @return true if the error view is being shown, false otherwise.
	 */
	public boolean isErrorShown()
	{
		return errorView != null && errorView.getVisibility() == View.VISIBLE;
	}


	/**
	 * Shows the loading screen.
	 */
	public void showLoading()
	{
		if (loadingStub != null)
		{
			// On a ViewStub, the first VISIBLE inflates the layout. Later visibility calls reach
			// the inflated view through the stub.
			loadingStub.setVisibility(View.VISIBLE);
			loadingStub.bringToFront();
		}

		// Starting a load always clears a shown error.
		hideError();
	}


	/**
	 * Hides the loading screen if currently shown.
	 */
	public void hideLoading()
	{
		if (loadingStub != null)
			loadingStub.setVisibility(View.GONE);
	}


	/**
	 * Hides the error screen if currently shown.
	 */
	public void hideError()
	{
		if (errorView != null)
			errorView.setVisibility(View.GONE);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Create the activity
		super.onCreate(savedInstanceState);

		// Get the network manager instance
		requestQueue = RequestQueue.getInstance(this);

		// Get the application component
		appComponent =
			( (InfrastructureApplication) getApplication() ).getComponent();
	}


	@Override
	protected void onPause()
	{
		// Unregister the connection receiver
		unregisterReceiver(connectivityReceiver);

		super.onPause();
	}


	@Override
	protected void onResume()
	{
		// Register a connection receiver
		registerReceiver(connectivityReceiver, connectivityFilter);

		super.onResume();
	}


	@Override
	protected void onStop()
	{
		super.onStop();
		// Queued requests carrying this instance's tag are cancelled on each stop.
		cancelRequests();
	}


	/**
	 * Gets a tag that may be attached to a request.
	 *
	 * @return the tag that may be attached to requests
	 */
	public String getRequestTag()
	{
		return getClass().getSimpleName() + "@" + System.identityHashCode(this);
	}


	/**
	 * Retry all failed requests that were triggered from this activity.
	 */
	public void retryFailedRequests()
	{
		// Retried codes already have a state, so executeRequest adds no keys during this loop.
		// Their status is back to START before they are queued again.
		for (int i = 0; i < requestStates.size(); i++)
		{
			int key = requestStates.keyAt(i);
			RequestState state = requestStates.get(key);
			if (state.status == NetworkActivity.RequestStatus.ERROR)
			{
				executeRequest(key, state.args, state.payload);
			}
		}
	}


	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);

		// Only this overload sets up the loading and error views. Views with ids lyt_loading and
		// lyt_error in the layout are used when present; otherwise stubs are added as the last
		// children of the content root.
		ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);

		// Initialize the loading view stub
		loadingStub = (ViewStub) contentView.findViewById(R.id.lyt_loading);

		// Check if loading stub exists, create if it doesn't
		if (loadingStub == null)
		{
			loadingStub = new ViewStub(this);
			loadingStub.setId(R.id.lyt_loading);
			loadingStub.setLayoutResource(R.layout.frame_loading);
			loadingStub.setOnInflateListener(
				new ViewStub.OnInflateListener()
				{
					@Override
					public void onInflate(ViewStub stub, View inflated)
					{
						// This raises the inflated overlay above the layout's own content.
						inflated.bringToFront();
					}
				}
			);
			contentView.addView(loadingStub);
		}

		// Initialize the error view stub
		errorView = contentView.findViewById(R.id.lyt_error);

		if (errorView == null)
		{
			errorView = new ViewStub(this);
			errorView.setId(R.id.lyt_error);
			( (ViewStub) errorView ).setLayoutResource(R.layout.frame_error);
			( (ViewStub) errorView ).setOnInflateListener(
				new ViewStub.OnInflateListener()
				{
					@Override
					public void onInflate(ViewStub stub, View inflated)
					{
						inflated.bringToFront();
					}
				}
			);

			// Add view
			contentView.addView(errorView);
		}
	}
}
