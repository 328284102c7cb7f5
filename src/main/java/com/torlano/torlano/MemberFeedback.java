/*
 * Holds one member's name, progression value, image URL, feedback text and an int named fun, and
 * can be passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the same five values in the same order. A field added or reordered in one
 * must be changed in the other, or later values are read from the wrong place. CREATOR is the
 * static hook through which Android rebuilds instances from a Parcel.
 */
package com.torlano.torlano;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberFeedback implements Parcelable {

	public String memberName;
	public double memberProgressionValue;
	public String memberImageURL;
	public String memberFeedbackValue;
	public int fun;
	
	public MemberFeedback(String memberName, double memberProgressionValue, String memberImageURL,String memberFeedbackValue,int fun) {
		this.memberName=memberName;
		this.memberProgressionValue=memberProgressionValue;
		this.memberImageURL=memberImageURL;
		this.memberFeedbackValue=memberFeedbackValue;
		this.fun=fun;
	}
	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public double getMemberProgressionValue() {
		return memberProgressionValue;
	}
	public void setMemberProgressionValue(double memberProgressionValue) {
		this.memberProgressionValue = memberProgressionValue;
	}
	public String getMemberImageURL() {
		return memberImageURL;
	}
	public void setMemberImageURL(String memberImageURL) {
		this.memberImageURL = memberImageURL;
	}
	public String getMemberFeedbackValue() {
		return memberFeedbackValue;
	}
	public void setMemberFeedbackValueL(String memberFeedbackValue) {
		this.memberFeedbackValue = memberFeedbackValue;
	}
	public int getFun() {
		return fun;
	}
	public void setFun(int fun) {
		this.fun = fun;
	}
	@Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(memberName);
		dest.writeDouble(memberProgressionValue);
		dest.writeString(memberImageURL);
		dest.writeString(memberFeedbackValue);
		dest.writeInt(fun);
	}
	
	// CREATOR
		public static final Parcelable.Creator<MemberFeedback> CREATOR = new Parcelable.Creator<MemberFeedback>() {
	        @Override
	        public MemberFeedback createFromParcel(Parcel in) {
	            return new MemberFeedback(in);
	        }

	        @Override
	        public MemberFeedback[] newArray(int size) {
	            return new MemberFeedback[size];
	        }
	    };
	    
	// De-parcel object
	public MemberFeedback(Parcel in) {
		// Reads back in the order writeToParcel wrote: string, double, string, string, int.
		memberName = in.readString();
		memberProgressionValue = in.readDouble();
		memberImageURL = in.readString();
		memberFeedbackValue = in.readString();
		fun					= in.readInt();
	}
}
