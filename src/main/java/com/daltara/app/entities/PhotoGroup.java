/*
 * Sugar ORM record for one captured snapshot: a set of Photo rows linked through their photoGroup
 * field, plus upload, fraud, location, timing and gravity data. The value constructors name the
 * snapshot with a hash of the stored account's API key and the current second. Static finders
 * locate a group by snapshot name or id. Photo queries match PHOTO_GROUP against getId(), so a
 * group needs a saved id before its photos can be found.
 */
package com.daltara.app.entities;

import android.support.annotation.Keep;

import com.orm.SugarRecord;
import com.ourcartapp.R;
import com.daltara.app.MyApplication;
import com.daltara.app.model.json.account.Account;
import com.daltara.app.utils.PreferenceHelper;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

@Keep
public class PhotoGroup extends SugarRecord {
    /**
     * Values for status; no constructor sets status, so a new group holds 0 until setStatus is
     * called.
     */
    public static final int READY = 1;
    public static final int IN_PROGRESS = 2;
    public static final int DONE = 3;
    public static final int OCR = 4;

    private String snapshotName;
    private String snapshotId = null;
    private boolean uploadedToS3;
    private double lat, lon;
    private boolean isFraud;
    private int status;
    private String imagePath;
    private long snapshotCaptureTs;
    private long totalTime = 0;
    /**
     * Boxed so a group without a gravity reading keeps nulls; getPhoneGravity checks only X.
     */
    private Float phoneGravityX;
    private Float phoneGravityY;
    private Float phoneGravityZ;
    private boolean isReceipt = true;
    private boolean reported;

    /**
     * Removes the file if it exists; the result of delete is ignored.
     */
    private void deleteImage(String path){
        File img = new File(path);
        if (img.exists()){
            img.delete();
        }
    }

    public static void deletePhotoGroupBySnapshotId(String snapshotId){
        final List<PhotoGroup> photoGroupList = PhotoGroup.find(PhotoGroup.class, "SNAPSHOT_ID = ?", snapshotId);

        // Acts only on a single exact match; zero rows or several rows with this id leave
        // everything in place.
        if (photoGroupList != null && photoGroupList.size() == 1){
            final PhotoGroup photoGroup = photoGroupList.get(0);
            // Files and Photo rows are cleared while the group still exists, then the group row
            // itself is deleted.
            photoGroup.deleteAllPhotos();
            photoGroup.delete();
        }
    }

    private String generateFileNameUsingMD5(){
        MyApplication application = MyApplication.getInstance();
        Account account = PreferenceHelper.getInstance(application).getObject(R.string.pref_account, Account.class);
        // Whole seconds, so two names built for the same API key within one second come out equal.
        long seconds = application.getClock().getCurrentTimeMillis() / 1000;
        String time = Long.valueOf(seconds).toString();
        String key = account.getApiKey()+":"+time;
        String md5 = null;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(key.getBytes());
            byte[] messageDigest = md.digest();
            // Signum 1 reads the digest as a positive number; toString(16) keeps no leading zeros,
            // so the name can be shorter than 32 hex digits.
            BigInteger number = new BigInteger(1,messageDigest);
            md5 = number.toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    public static PhotoGroup getGroupBySnapshotName(String snapshotName){
        PhotoGroup photoGroup = null;

        if (snapshotName != null){
            final List<PhotoGroup> photoGroupList = PhotoGroup.find(PhotoGroup.class, "SNAPSHOT_NAME = ?", "" + snapshotName);

            // Returns null unless exactly one row has this name.
            if (photoGroupList != null && photoGroupList.size() == 1){
                photoGroup = photoGroupList.get(0);
            }
        }

        return photoGroup;
    }

    public PhotoGroup() { }

    /**
     * Naming the snapshot reads the account from preferences, so an account must already be stored
     * when either value constructor runs.
     */
    public PhotoGroup(long totalTime, boolean isReceipt) {
        super();
        this.totalTime = totalTime;
        this.isReceipt = isReceipt;
        snapshotName = generateFileNameUsingMD5()+".jpg";
    }

    public PhotoGroup(boolean reported) {
        super();
        this.reported = reported;
        isReceipt = true;
        snapshotName = generateFileNameUsingMD5()+".jpg";
    }

    public boolean canReport(){
        return reported;
    }

    public void deleteAllPhotos() {
        // Sugar stores the photoGroup relation as the group's id in the PHOTO_GROUP column.
        List<Photo> photos = Photo.find(Photo.class, "PHOTO_GROUP = ?", "" + String.valueOf(getId()));

        for(Photo p : photos) {
            deleteImage(p.getPath());
            p.delete();
        }

        // The group's own image is removed too and the path cleared; the cleared path reaches the
        // database only when the group is saved.
        if (imagePath != null){
            deleteImage(imagePath);
            imagePath = null;
        }
    }

    public String getImagePath() {
        return imagePath;
    }

    public double getLat(){
	    return this.lat;
    }

    public double getLon(){
        return this.lon;
    }

    /**
     * Returns null when no gravity was set; otherwise a new array in X, Y, Z order.
     */
    public float[] getPhoneGravity() {
        return phoneGravityX == null ? null : new float[] { phoneGravityX, phoneGravityY, phoneGravityZ };
    }

    public List<Photo> getPhotos() {
        return Photo.find(Photo.class, "PHOTO_GROUP = ?", String.valueOf(getId()));
    }

    public long getPhotosSize() {
        // Counts rows in the database instead of loading them as getPhotos does.
        return Photo.count(Photo.class, "PHOTO_GROUP = ?", new String[]{String.valueOf(getId())});
    }

    public long getSnapshotCaptureTs() {
        return snapshotCaptureTs;
    }

    public String getSnapshotId(){
        return this.snapshotId;
    }

    public String getSnapshotName() {
        return snapshotName;
    }

    public int getStatus(){
        return status;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void incTotalTime(long ms) {
        totalTime += ms;
    }

	public boolean isFraud(){
	    return this.isFraud;
    }

    public boolean isReceipt() {
        return isReceipt;
    }

    public boolean isReported() {
        return reported;
    }

    public boolean isUploadedToS3(){
        return uploadedToS3;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setIsFraud(boolean isFraud){
	    this.isFraud = isFraud;
    }

    public void setLat(double lat){
        this.lat = lat;
    }

    public void setLon(double lon){
        this.lon = lon;
    }

    /**
     * Expects at least three values, read in X, Y, Z order.
     */
    public void setPhoneGravity(float[] phoneGravity) {
        phoneGravityX = phoneGravity[0];
        phoneGravityY = phoneGravity[1];
        phoneGravityZ = phoneGravity[2];
    }

    public void setReceipt(boolean isReceipt) {
        this.isReceipt = isReceipt;
    }

    public void setSnapshotCaptureTs(long snapshotCaptureTs) {
        this.snapshotCaptureTs = snapshotCaptureTs;
    }

    public void setSnapshotId(String snapshotId){
        this.snapshotId = snapshotId;
    }

    public void setStatus(int status){
        this.status = status;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

	public void setUploadedToS3(boolean uploadedToS3){
        this.uploadedToS3 = uploadedToS3;
	}
}
