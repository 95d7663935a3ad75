/*
 * An abstract activity that passes each lifecycle callback it overrides, and activity and
 * permission results, to a listener that the subclass builds in createDelegate. Each override runs
 * the framework's own handling first, then the delegate's.
 */
package il.co.taldatro.infrastructure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import il.co.taldatro.infrastructure.interfaces.ActivityLifecycleListener;
import il.co.taldatro.infrastructure.imaging.JsonPreferences;

public abstract class BaseActivity extends AppCompatActivity
{
	protected ActivityLifecycleListener delegate;
	/**
	 * Stays null until onCreate has returned from the delegate, so it cannot be read earlier in
	 * the lifecycle.
	 */
	protected JsonPreferences jsonPreferences;


	public BaseActivity()
	{
		super();
		// createDelegate runs inside this constructor, before any subclass field initializers. An
		// implementation that reads subclass fields sees their default values, such as null or
		// zero.
		delegate = createDelegate();
	}


	protected abstract ActivityLifecycleListener createDelegate();


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		delegate.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		delegate.onCreate(savedInstanceState);
		// jsonPreferences is only assigned after the delegate's onCreate returns, so the delegate
		// cannot use it there.
		jsonPreferences = JsonPreferences.getInstance(this);
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		delegate.onDestroy();
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		delegate.onPause();
	}


	@Override
	public void onRequestPermissionsResult(
		int requestCode, String[] permissions, int[] grantResults
	)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		delegate.onResume();
	}


	@Override
	protected void onStart()
	{
		super.onStart();
		delegate.onStart();
	}


	@Override
	protected void onStop()
	{
		super.onStop();
		delegate.onStop();
	}
}
