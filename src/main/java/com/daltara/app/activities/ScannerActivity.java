/*
 * Lets the user match the receipt items of a stored snapshot to product barcodes read by the back
 * camera. onCreate loads the snapshot, copies its non-removed items into receiptItems (the list
 * the RecyclerView adapter shows), and then either starts the detector or asks for camera
 * permission. Tapping a row selects it. Detections are posted from the detector thread to the UI
 * thread, and a barcode read twice in a row for the selected row is sent as a scan or update
 * request. The success callback writes the returned barcode and match flag back into the list and
 * the snapshot. selectedPosition is the shared selection state: -1 means no row is selected, and
 * the start of a request sets it to -1 so later reads are dropped.
 */
package com.daltara.app.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.ourcartapp.R;
import com.daltara.app.MyApplication;
import com.daltara.app.controllers.SnapshotController;
import com.daltara.app.dialogs.UnvalidatedBarcodesWarningDialog;
import com.daltara.app.listeners.ViewClickListener;
import com.daltara.app.model.json.BarcodeScanResp;
import com.daltara.app.model.json.ReceiptItem;
import com.daltara.app.model.json.Settings;
import com.daltara.app.model.realm.Snapshot;
import com.daltara.app.utils.AnalyticsTracker;
import com.daltara.app.utils.AppLog;
import com.daltara.app.utils.JsonHelper;
import com.daltara.app.utils.PreferenceHelper;
import com.daltara.app.utils.network.RequestCodes;
import com.daltara.app.widgets.CameraSourcePreview;

import java.io.IOException;
import java.util.ArrayList;

public final class ScannerActivity
        extends BaseActivity
{

  private static final String TAG = "ScannerActivity";

  /**
   * Request code passed to requestPermissions; onRequestPermissionsResult passes any other code on
   * to super.
   */
  private static final int RC_HANDLE_CAMERA_PERM = 2;

  /**
   * Used when the selected item has no barcode yet; only successes of this code add to
   * starsAwarded.
   */
  private static final int REQUEST_SCAN_ITEM = RequestCodes.SCAN_BARCODE;

  /**
   * Used when the selected item already has a barcode; the item id goes as the request's single
   * argument.
   */
  private static final int REQUEST_UPDATE_ITEM_SCAN = RequestCodes.EDIT_BARCODE;

  /**
   * Counts scan and update successes, including responses whose item id matches no row; reported
   * in onStop when the screen is finishing.
   */
  private int scannedCount;

  /**
   * Sum of the barcode-scan star value from settings, added only for first scans that come back
   * with a barcode.
   */
  private int starsAwarded;

  /**
   * Index into receiptItems of the checked row, or -1 for none; set by taps on the UI thread,
   * shifted or cleared by removeItem, cleared by onRequestStarted, and read by the detector thread
   * to drop frames.
   */
  private int selectedPosition = -1;

  /**
   * Limits the unvalidated-barcodes dialog to one showing per activity instance, so a later back
   * or Done press closes the screen.
   */
  private boolean warningShown;

  /**
   * Assigned near the end of onCreate; the adapter reads its coin menu each time it creates a row
   * holder.
   */
  private Settings settings;

  /**
   * Last barcode read for the selected row that still waits for an identical second read; cleared
   * once a request is sent.
   */
  private String pendingBarcode;

  /**
   * Stored snapshot being scanned; item changes and the unvalidated flag are handed to
   * SnapshotController with it.
   */
  private Snapshot snapshot;

  private ScannerViews views;

  /**
   * Copies of the snapshot's items, shared by reference with the adapter, so every change here
   * needs a notify call to show on screen.
   */
  private ArrayList<ReceiptItem> receiptItems = new ArrayList<>();

  /**
   * Row click handler: the close button removes the row, and any other click toggles that row's
   * check and clears all other checks, so at most one row is checked.
   */
  private ViewClickListener itemClickListener = new ViewClickListener()
  {
    @Override
    public void onItemClick(View view, int position)
    {
      if (view.getId() == R.id.btn_close) {
        ((ReceiptItemAdapter) views.itemList.getAdapter()).removeItem(position);
      }
      else {
        // Reset first; only a row that is toggled on sets the selection again.
        selectedPosition = -1;
        RecyclerView.Adapter adapter = views.itemList.getAdapter();
        // Only rows whose check state changes are redrawn: with row 1 checked and row 3 tapped,
        // rows 1 and 3 are notified and the others are skipped by continue.
        for (int i = 0; i < receiptItems.size(); i++) {
          ReceiptItem item = receiptItems.get(i);
          if (i == position) {
            boolean checked = !item.isChecked();
            if (checked) {
              selectedPosition = i;
            }
            item.setChecked(checked);
          }
          else if (item.isChecked()) {
            item.setChecked(false);
          } else {
            continue;
          }

          adapter.notifyItemChanged(i);
        }
        views.scanPrompt.setText(selectedPosition != -1 ?
                                 R.string.scan_barcode_here :
                                 R.string.tap_an_item_to_select);
      }
    }
  };

  /**
   * Copies the returned item into each row with the same item id, passes it to the snapshot only
   * when it carries a barcode, and redraws those rows.
   */
  private void updateItem(ReceiptItem itemResp)
  {
    for (int j = 0; j < receiptItems.size(); j++) {
      if (itemResp.getItemId().equals(receiptItems.get(j).getItemId())) {
        receiptItems.get(j).copyFrom(itemResp);

        if (itemResp.getBarcode() != null) {
          SnapshotController.updateReceiptItem(snapshot, itemResp);
        }
        views.itemList.getAdapter().notifyItemChanged(j);
      }
    }
  }

  /**
   * Shows the unvalidated barcodes warning once when too many scanned items are unvalidated.
   * Returns true if the warning was shown now.
   */
  private boolean warnOfUnvalidatedBarcodes()
  {
    // If either threshold is null the warning is off and the snapshot flag is cleared.
    Settings settings = ((MyApplication) getApplicationContext()).getSettings();
    Integer unvalidatedWarningMin = settings.getUnvalidatedBarcodesWarningMin();
    Double unvalidatedWarningRate = settings.getUnvalidatedBarcodesWarningRate();

    int total = receiptItems.size();
    int unvalidated = 0;

    // Only an explicit false match counts as unvalidated; rows with a null match still count in
    // the total.
    for (ReceiptItem receiptItem : receiptItems) {
      if (org.apache.commons.lang3.BooleanUtils.isFalse(receiptItem.getBracodeMatch())) {
        unvalidated++;
      }
    }

    // Both thresholds must be met: with a minimum of 3 and a rate of 0.5, 4 unvalidated of 6 items
    // gives 4 >= 3 and 0.67 >= 0.5, so the flag is set.
    if (unvalidatedWarningMin != null && unvalidatedWarningMin <= unvalidated &&
        unvalidatedWarningRate != null &&
        (double) unvalidated / total >= unvalidatedWarningRate) {
      // The flag is set on every qualifying check, but the dialog shows only the first time;
      // returning true tells the caller to stay on the screen.
      SnapshotController.setUnvalidatedBarcodes(snapshot, true);
      if (!warningShown) {
        warningShown = true;
        new UnvalidatedBarcodesWarningDialog().showWarning(ScannerActivity.this);
        return true;
      }
    } else {
      SnapshotController.setUnvalidatedBarcodes(snapshot, false);
    }
    return false;
  }

  /**
   * Row holder that sends both whole-row clicks and close-button clicks to one listener with the
   * adapter position; the listener tells them apart by view id.
   */
  private static class ItemViewHolder
          extends RecyclerView.ViewHolder
          implements View.OnClickListener
  {

    private final TextView descriptionView;
    private final TextView barcodeView;
    private final TextView starsView;
    private final ImageView checkboxView;
    private final ViewClickListener listener;
    /**
     * Star count shown on rows that have a barcode; fixed for the holder's lifetime.
     */
    private final int starsValue;
    private final View closeButton;

    private ItemViewHolder(View itemView, ViewClickListener listener, int starsValue)
    {
      super(itemView);

      descriptionView = (TextView) itemView.findViewById(R.id.txt_description);
      barcodeView = (TextView) itemView.findViewById(R.id.txt_barcode);
      starsView = (TextView) itemView.findViewById(R.id.txt_stars);
      checkboxView = (ImageView) itemView.findViewById(R.id.img_checkbox);
      closeButton = itemView.findViewById(R.id.btn_close);
      // The row and its close button share this holder as click listener, so onClick receives
      // whichever view was tapped.
      closeButton.setOnClickListener(this);

      itemView.setOnClickListener(this);
      this.listener = listener;
      this.starsValue = starsValue;
    }

    public static ItemViewHolder create(ViewGroup root, ViewClickListener listener, int starsValue)
    {
      // Inflated with attachToRoot false, because the RecyclerView attaches rows itself.
      View rowView = LayoutInflater.from(root.getContext()).inflate(R.layout.list_item_receipt,
                                                                    root,
                                                                    false);

      return new ItemViewHolder(rowView, listener, starsValue);
    }

    private void bind(ReceiptItem receiptItem)
    {
      descriptionView.setText(receiptItem.getDesc());
      // Image level 1 draws the checked state and 0 the unchecked state.
      checkboxView.setImageLevel(receiptItem.isChecked() ? 1 : 0);

      // A row with a barcode shows stars and the barcode and hides the close button; a row without
      // one hides both and can be removed instead.
      if (receiptItem.getBarcode() != null) {
        starsView.setVisibility(View.VISIBLE);
        starsView.setText(String.valueOf(starsValue));
        closeButton.setVisibility(View.GONE);

        barcodeView.setVisibility(View.VISIBLE);
        barcodeView.setText(receiptItem.getBarcode());

        // Only a true match shows the primary color with no icon; false or null shows yellow text
        // with a yellow warning icon.
        if (org.apache.commons.lang3.BooleanUtils.isTrue(receiptItem.getBracodeMatch())) {
          barcodeView.setTextColor(ContextCompat.getColor(itemView.getContext(),
                                                          R.color.primary));
          barcodeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        else {
          barcodeView.setTextColor(ContextCompat.getColor(itemView.getContext(),
                                                          R.color.secondary_yellow));
          Drawable img = ContextCompat.getDrawable(itemView.getContext(),
                                                   R.drawable.ic_warning);
          img.setTint(ContextCompat.getColor(itemView.getContext(),
                                             R.color.secondary_yellow));

          barcodeView.setCompoundDrawablesWithIntrinsicBounds(img,
                                                              null,
                                                              null,
                                                              null);
        }
      }
      else {
        starsView.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        barcodeView.setVisibility(View.GONE);
      }
    }

    @Override
    public void onClick(View v)
    {
      if (listener != null) {
        listener.onItemClick(v, getAdapterPosition());
      }
    }
  }

  /**
   * Holds the activity's looked-up views plus the camera source, which startBarcodeDetector builds
   * and startCameraSource clears after a failed start.
   */
  private static class ScannerViews
  {

    private final View coordinatorLayout;
    private final CameraSourcePreview cameraPreview;
    private final RecyclerView itemList;
    private final Toolbar toolbar;
    private final TextView scanPrompt;
    private final View progressView;
    private final TextView resultText;

    /**
     * Null until startBarcodeDetector runs after camera permission is granted, and again after a
     * failed start.
     */
    private CameraSource cameraSource;

    private ScannerViews(Activity activity)
    {
      coordinatorLayout = activity.findViewById(R.id.lyt_coordinator);
      cameraPreview = (CameraSourcePreview) activity.findViewById(R.id.preview);
      itemList = (RecyclerView) activity.findViewById(R.id.r_items);
      toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
      scanPrompt = (TextView) activity.findViewById(R.id.txt_scan);
      progressView = activity.findViewById(R.id.progress);
      resultText = (TextView) activity.findViewById(R.id.txt_result);
    }
  }

  /**
   * Inner adapter over the shared receiptItems list; it uses the activity's click listener,
   * settings, selection and snapshot.
   */
  private class ReceiptItemAdapter
          extends RecyclerView.Adapter
  {

    private final ArrayList<ReceiptItem> items;

    private ReceiptItemAdapter(ArrayList<ReceiptItem> items)
    {
      this.items = items;
    }

    @Override
    public int getItemCount()
    {
      return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
      bindItem((ItemViewHolder) holder, position);
    }

    public void bindItem(ItemViewHolder holder, int position)
    {
      ReceiptItem item = items.get(position);
      holder.bind(item);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup root, int viewType)
    {
      // settings is assigned near the end of onCreate, and holders are only created once the list
      // lays out.
      return ItemViewHolder.create(root, itemClickListener, settings.getCoinMenu().getBarcodeScan());
    }

    public void removeItem(int position)
    {
      ReceiptItem removed = items.remove(position);
      // The selection follows its row: it moves up with the rows below, and goes with its own row.
      if (position < selectedPosition) {
        selectedPosition--;
      } else if (position == selectedPosition) {
        selectedPosition = -1;
        views.scanPrompt.setText(R.string.tap_an_item_to_select);
      }
      // The removed item is flagged and passed to the snapshot; onCreate leaves flagged items out
      // when it builds the list.
      removed.setRemoved(true);
      SnapshotController.updateReceiptItem(snapshot, removed);
      notifyItemRemoved(position);
      // Rows after the removed one move up one position, so they are rebound.
      notifyItemRangeChanged(position, items.size());
    }
  }

  /**
   * Opens the scanner for the snapshot with this public id; the id travels as the "snapshot" extra
   * that onCreate reads.
   */
  public static void start(Context context, String snapshotId)
  {
    context.startActivity(new Intent(context,
                                     ScannerActivity.class).putExtra("snapshot",
                                                                     snapshotId));
  }

  /**
   * A barcode is sent for the selected item only after it has been read twice in a row.
   */
  private void handleBarcode(String barcode)
  {
    // Reads queued before a scan request started arrive after it cleared the selection.
    if (selectedPosition == -1) {
      return;
    }
    // Example: reads A, A send A; reads A, B, B send B, because the first B replaces the pending
    // A.
    if (barcode.equals(pendingBarcode)) {
      // selectedPosition points at a row: reads without a selection return above.
      ReceiptItem currentItem = receiptItems.get(selectedPosition);
      // The request payload is a new item with the row's id, the read barcode and the row's
      // description; the row itself changes only on success.
      ReceiptItem updatedItem = new ReceiptItem(currentItem.getItemId(), barcode, currentItem.getDesc());
      if (currentItem.getBarcode() == null) {
        executeRequest(REQUEST_SCAN_ITEM, null, updatedItem);
      }
      else {
        executeRequest(REQUEST_UPDATE_ITEM_SCAN, new String[]{currentItem.getItemId()}, updatedItem);
      }

      // After clearing, a third identical read would start a new pair instead of sending again.
      pendingBarcode = null;
    } else {
      pendingBarcode = barcode;
    }
  }

  /**
   * Replaces the progress view with an "item scanned" message and a white tick, then after 2000 ms
   * hides it and restores the select prompt.
   */
  private void showScannedFeedback(ReceiptItem result)
  {
    views.progressView.setVisibility(View.GONE);
    views.resultText.setVisibility(View.VISIBLE);

    views.resultText.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        views.scanPrompt.setVisibility(View.VISIBLE);
        views.scanPrompt.setText(R.string.tap_an_item_to_select);
        views.resultText.setVisibility(View.GONE);
      }
    }, 2000);

    views.resultText.setText(R.string.item_scanned);
    // mutate gives this drawable its own state, so the white tint does not change other uses of
    // the icon.
    Drawable img = ContextCompat.getDrawable(this, R.drawable.ic_tick_16dp).mutate();
    DrawableCompat.setTint(img, Color.WHITE);
    views.resultText.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
  }

  @Override
  public void onRequestStarted(int requestCode)
  {
    // Clearing the selection when a request starts makes both the detector thread and
    // handleBarcode drop reads until a row is tapped again.
    switch (requestCode) {
      case REQUEST_SCAN_ITEM:
      case REQUEST_UPDATE_ITEM_SCAN: {
        views.scanPrompt.setVisibility(View.GONE);
        views.progressView.setVisibility(View.VISIBLE);
        selectedPosition = -1;
        break;
      }
    }
  }

  @Override
  public <T> void onRequestError(int requestCode, VolleyError error, String[] args, T payload)
  {
    super.onRequestError(requestCode, error, args, payload);

    if (requestCode == REQUEST_SCAN_ITEM) {
      // For REQUEST_SCAN_ITEM, payload is parsed as a ReceiptItem. The row with that item id is
      // unchecked and the prompt is restored. REQUEST_UPDATE_ITEM_SCAN gets no handling here.
      ReceiptItem item = JsonHelper.fromJson(payload.toString(), ReceiptItem.class);
      for (int i = 0; i < receiptItems.size(); i++) {
        final ReceiptItem receiptItem = receiptItems.get(i);
        // Each row with the payload's item id is unchecked and redrawn.
        if (receiptItem.getItemId().equals(item.getItemId())) {
          receiptItem.setChecked(false);
          views.itemList.getAdapter().notifyItemChanged(i);
        }
      }

      views.progressView.setVisibility(View.GONE);
      views.scanPrompt.setVisibility(View.VISIBLE);
      views.scanPrompt.setText(R.string.tap_an_item_to_select);
      views.resultText.setVisibility(View.GONE);
    }
  }

  @Override
  public <Z, T> void onRequestSuccessWithArgs(int requestCode, String[] args, Z payload, T result)
  {
    super.onRequestSuccessWithArgs(requestCode, args, payload, result);

    switch (requestCode) {
      case REQUEST_SCAN_ITEM:
      case REQUEST_UPDATE_ITEM_SCAN: {
        BarcodeScanResp response = (BarcodeScanResp) result;
        ReceiptItem scannedItem = null;
        // The response barcode and match flag are written into each row with the returned id; the
        // last such row drives the feedback.
        for (ReceiptItem receiptItem : receiptItems) {
          if (receiptItem.getItemId().equals(response.getItemId())) {
            receiptItem.setBarcode(response.getBarcode());
            receiptItem.setBracodeMatch(response.getBarcodeMatch());
            scannedItem = receiptItem;
          }
        }
        if (scannedItem != null) {
          showScannedFeedback(scannedItem);
          // updateItem passes the item to the snapshot when it has a barcode, and redraws the row.
          updateItem(scannedItem);
          AnalyticsTracker.track("Item Scanned", "Scan Result",
                                 scannedItem.getBarcode() != null ? "Identified" : "Not Identified");

          // Stars are added only for first scans that returned a barcode; updates of an existing
          // barcode add none.
          if (scannedItem.getBarcode() != null) {
            if (requestCode == REQUEST_SCAN_ITEM) {
              starsAwarded += settings.getCoinMenu().getBarcodeScan();
            }
          }
        }
        // Counted even when no row matched the response's item id.
        scannedCount++;
        break;
      }
    }
  }

  @Override
  public void onBackPressed()
  {
    // Back closes the screen only if no warning was shown just now; once the dialog has shown, the
    // next back press closes it.
    if (!warnOfUnvalidatedBarcodes()) {
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_scanner);

    views = new ScannerViews(this);

    // The "snapshot" extra holds the public id, which is also saved in preferences as the last
    // scanned snapshot.
    snapshot = SnapshotController.findByPublicId(getIntent().getStringExtra("snapshot"));
    PreferenceHelper.getInstance(this).put(R.string.key_last_scan_snap_id, snapshot.getPublicId());

    // Rows are copies, so list edits reach the snapshot only through the SnapshotController calls
    // in this class.
    for (ReceiptItem receiptItem : snapshot.getReceipt().getReceiptItems()) {
      if (!receiptItem.isRemoved()) {
        receiptItems.add(receiptItem.copy());
      }
    }

    DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                                             DividerItemDecoration.VERTICAL);
    itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_list));
    views.itemList.addItemDecoration(itemDecoration);

    views.itemList.setAdapter(new ReceiptItemAdapter(receiptItems));
    views.itemList.setNestedScrollingEnabled(true);

    views.toolbar.setTitle(R.string.barcode_scanner);
    views.toolbar.inflateMenu(R.menu.menu_done);
    views.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
    {
      @Override
      public boolean onMenuItemClick(MenuItem item)
      {
        // Done runs the same check as back: the first exit that qualifies shows the warning and
        // stays on the screen.
        if (!warnOfUnvalidatedBarcodes()) {
          finish();
        }
        return false;
      }
    });

    views.scanPrompt.setText(R.string.tap_an_item_to_select);

    // With permission the detector is built now; otherwise it is built after the grant. The camera
    // itself starts in onResume.
    int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
    if (rc == PackageManager.PERMISSION_GRANTED) {
      startBarcodeDetector();
    }
    else {
      requestCameraPermission();
    }

    settings = ((MyApplication) getApplicationContext()).getSettings();

    AnalyticsTracker.track("Barcode Scanner Opened");
    SnapshotController.expireSnapshot(getIntent().getStringExtra("snapshot"));
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // onPause only stops the preview so onResume can restart it; onDestroy releases it for good.
    if (views.cameraPreview != null) {
      views.cameraPreview.release();
    }
  }

  @Override
  protected void onPause()
  {
    super.onPause();

    if (views.cameraPreview != null) {
      views.cameraPreview.stop();
    }
  }

  /**
   * Callback for the result from requesting permissions. This method
   * is invoked for every call on {@link ActivityCompat#requestPermissions(android.app.Activity, String[], int)}.
   * <p>
   * <strong>Note:</strong> It is possible that the permissions request interaction
   * with the user is interrupted. In this case you will receive empty permissions
   * and results arrays which should be treated as a cancellation.
   * </p>
   * @param requestCode  The request code passed in {@link ActivityCompat#requestPermissions(android.app.Activity, String[], int)}.
   * @param permissions  The requested permissions. Never null.
   * @param grantResults The grant results for the corresponding permissions
   *                     which is either {@link android.content.pm.PackageManager#PERMISSION_GRANTED}
   *                     or {@link android.content.pm.PackageManager#PERMISSION_DENIED}. Never null.
   * @see ActivityCompat#requestPermissions(android.app.Activity, String[], int)
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    if (requestCode != RC_HANDLE_CAMERA_PERM) {
      Log.d(TAG, "Got unexpected permission result: " + requestCode);
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }

    // An empty results array means the request was interrupted, and it is handled like a denial.
    if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      Log.d(TAG, "Camera permission granted - initialize the camera source");
      // We have permission, so create the camerasource
      startBarcodeDetector();
      return;
    }

    Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
            " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

    // The screen cannot scan without the camera, so OK in this dialog finishes it.
    new AlertDialog.Builder(this).setMessage("No camera permission")
                                 .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                 {
                                   @Override
                                   public void onClick(DialogInterface dialog, int which)
                                   {
                                     finish();
                                   }
                                 })
                                 .show();
  }

  private void requestCameraPermission()
  {
    Log.w(TAG, "Camera permission is not granted. Requesting permission");

    final String[] permissions = new String[]{Manifest.permission.CAMERA};

    // If no rationale is needed, the permission is requested at once; otherwise a snackbar shows
    // first and its OK button makes the request.
    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                        Manifest.permission.CAMERA)) {
      ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
      return;
    }

    final Activity thisActivity = this;

    View.OnClickListener listener = new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        ActivityCompat.requestPermissions(thisActivity, permissions,
                                                            RC_HANDLE_CAMERA_PERM);
      }
    };

    Snackbar.make(views.coordinatorLayout, "Camera permission required", Snackbar.LENGTH_INDEFINITE)
          .setAction(R.string.ok, listener)
          .show();
  }

  /**
   * Creates the barcode detector
   */
  private void startBarcodeDetector()
  {
    Context context = getApplicationContext();
    // Decodes only the EAN-8, EAN-13, UPC-A and UPC-E formats.
    BarcodeDetector mBarcodeDetector = new BarcodeDetector.Builder(
            context).setBarcodeFormats(Barcode.EAN_8 |
                         Barcode.EAN_13 |
                         Barcode.UPC_A |
                         Barcode.UPC_E).build();
    // Receives each frame's detections on the detector's thread.
    final class BarcodeProcessor
            implements Detector.Processor<Barcode>
    {

      private String barcode;

      @Override
      public void release()
      {
      }

      @Override
      public void receiveDetections(Detector.Detections<Barcode> detections)
      {
        try {
          SparseArray<Barcode> barcodes = detections.getDetectedItems();
          // Frames are dropped while no row is selected.
          if (selectedPosition == -1) {
            return;
          }

          if (barcodes.size() > 0) {
            // Only the barcode at index 0 of the frame is used.
            barcode = barcodes.valueAt(0).rawValue;
            if (barcode == null) {
              return;
            }
            // Detections arrive off the UI thread, so handling is posted to the UI thread, where
            // list and view state are touched. The task keeps this frame's value, as the field
            // changes with the next frame.
            final String read = barcode;
            runOnUiThread(new Runnable()
            {
              @Override
              public void run()
              {
                handleBarcode(read);
              }
            });
          }
        } catch (Exception e) {
          // Any exception is logged at debug level and that frame is dropped.
          AppLog.debug(TAG, e.getMessage());
        }
      }
    }
    ;

    mBarcodeDetector.setProcessor(new BarcodeProcessor());

    // Before the detector's dependencies are available it decodes nothing; a sticky low-storage
    // broadcast returned by registerReceiver with a null receiver means storage is low, and a
    // toast reports it.
    if (!mBarcodeDetector.isOperational()) {
      Log.w(TAG, "Detector dependencies are not yet available.");

      IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
      boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

      if (hasLowStorage) {
        Toast.makeText(this, "Low storage", Toast.LENGTH_LONG).show();
        Log.w(TAG, "Low storage");
      }
    }

    // Preview size 1600x1024 and 15 fps are requests; CameraSource uses the closest values the
    // camera supports.
    views.cameraSource = new CameraSource.Builder(getApplicationContext(),
                                                                               mBarcodeDetector)
            .setFacing(CameraSource.CAMERA_FACING_BACK)
            .setRequestedPreviewSize(1600, 1024)
            .setAutoFocusEnabled(true)
            .setRequestedFps(15.0f)
            .build();
  }

  /**
   * Starts or restarts the camera source, if it exists.
   */
  private void startCameraSource()
  {
    // check that the device has play services available.
    int code = GoogleApiAvailability.getInstance().
            isGooglePlayServicesAvailable(
                    getApplicationContext());
    // If Play services is unavailable, the error dialog is shown, but the start attempt below
    // still runs.
    if (code != ConnectionResult.SUCCESS) {
      int requestCode = getResources().getInteger(R.integer.google_play_services_version);
      Dialog dlg =
              GoogleApiAvailability.getInstance().getErrorDialog(this, code, requestCode);
      dlg.show();
    }

    // No camera source exists while permission is pending or after an earlier failed start, and
    // then nothing starts.
    if (views.cameraSource != null) {
      try {
        views.cameraPreview.start(views.cameraSource);
      } catch (IOException e) {
        Log.e(TAG, "Unable to start camera source.", e);
        // Releasing the source and setting it to null makes later resumes skip the start.
        views.cameraSource.release();
        views.cameraSource = null;
      }
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    startCameraSource();
  }

  @Override
  protected void onStop()
  {
    // Counts are reported only when the screen is finishing, not when it is stopped for the
    // background.
    if (isFinishing()) {
      AnalyticsTracker.track("Barcode Scanner Closed", "# Items Scanned", scannedCount, "# Stars" +
                                                                                        " " +
                                                                                        "Awarded", starsAwarded);
    }
    super.onStop();
  }
}
