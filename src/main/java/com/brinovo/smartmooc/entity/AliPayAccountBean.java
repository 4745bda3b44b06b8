/*
 * Carries four string fields of a payment account between Android components as a Parcelable.
 * writeToParcel and the protected Parcel constructor, reached through CREATOR, must handle the
 * fields in the same order, because a Parcel is read back by position.
 */
package com.brinovo.smartmooc.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AliPayAccountBean implements Parcelable{
	
	private String PID;
	private String Key;
	private String merchantKey;
	private String alipayAccount;
	
	
	
	public String getPID() {
		return PID;
	}
	public void setPID(String pID) {
		PID = pID;
	}
	public String getKey() {
		return Key;
	}
	public void setKey(String key) {
		Key = key;
	}
	public String getMerchantKey() {
		return merchantKey;
	}
	public void setMerchantKey(String merchantKey) {
		this.merchantKey = merchantKey;
	}
	public String getAlipayAccount() {
		return alipayAccount;
	}
	public void setAlipayAccount(String alipayAccount) {
		this.alipayAccount = alipayAccount;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in the order PID, Key, merchantKey, alipayAccount, and the Parcel
		// constructor reads them in that same order. A new field has to go at the same position in
		// both places.
		dest.writeString(PID);
		dest.writeString(Key);
		dest.writeString(merchantKey);
		dest.writeString(alipayAccount);
	}
	
	public static final Parcelable.Creator<AliPayAccountBean> CREATOR = new Parcelable.Creator<AliPayAccountBean>() {
        @Override
        public AliPayAccountBean createFromParcel(Parcel source) {
            return new AliPayAccountBean(source);
        }

        @Override
        public AliPayAccountBean[] newArray(int size) {
            return new AliPayAccountBean[size];
        }
    };
    
    /**
     * Lets callers build an empty bean and fill it through the setters.
     */
    public AliPayAccountBean(){}
	protected AliPayAccountBean(Parcel in) {
		PID = in.readString();
		Key = in.readString();
		merchantKey = in.readString();
		alipayAccount = in.readString();
    }

}
