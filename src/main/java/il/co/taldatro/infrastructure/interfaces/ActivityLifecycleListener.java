/*
 * Declares callbacks named after an Android activity's lifecycle steps, plus its activity-result
 * and permission-result hooks, for an object that receives them.
 */
package il.co.taldatro.infrastructure.interfaces;

import android.content.Intent;
import android.os.Bundle;

public interface ActivityLifecycleListener {

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public void onCreate(Bundle savedInstanceState);

    public void onResume();

    public void onPause();

    public void onStart();

    public void onStop();

    public void onDestroy();

}
