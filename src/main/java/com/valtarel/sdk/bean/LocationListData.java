/*
 * Holds a latitude and longitude pair as plain doubles, both 0.0 unless given to the constructor
 * or set later. The getters and setters only read and write these two fields.
 */
package com.valtarel.sdk.bean;

/************************************************
 * 위치 정보
 *
 ************************************************/
public class LocationListData {

   private double mDblLat = 0.0;
   private double mDblLng = 0.0;

   public LocationListData() {
   }

   public LocationListData(double latitude, double longitude) {
      this.mDblLat = latitude;
      this.mDblLng = longitude;
   }

   public double getLatitude() {
      return mDblLat;
   }

   public void setLatitude(double latitude) {
      this.mDblLat = latitude;
   }

   public double getLongitude() {
      return mDblLng;
   }

   public void setLongitude(double longitude) {
      this.mDblLng = longitude;
   }
}
