/*
 * Holds one user action record as eight String fields, each read from and written to JSON by Gson
 * under the key named in its @SerializedName. The getters and setters give direct access to those
 * fields, with no checks or conversion.
 */
package in.welmevia.brotherapp.Modal;

import com.google.gson.annotations.SerializedName;

public class UserActionModel {

    /**
     * Gson matches the annotation value, not the field name, so renaming a field leaves the JSON
     * format unchanged, while editing an annotation value changes it.
     */
    @SerializedName("brotherId")
    private String mBrotherId;
    @SerializedName("callStatus")
    private String mCallStatus;
    @SerializedName("callstate")
    private String mCallstate;
    @SerializedName("estimatedCost")
    private String mEstimatedCost;
    @SerializedName("estimatedtime")
    private String mEstimatedtime;
    @SerializedName("remarks")
    private String mRemarks;
    /**
     * The key must match the incoming JSON exactly as spelled here, or the field stays null after
     * parsing.
     */
    @SerializedName("tockenNo")
    private String mTockenNo;
    @SerializedName("transactionNo")
    private String mTransactionNo;

    public String getBrotherId() {
        return mBrotherId;
    }

    public void setBrotherId(String brotherId) {
        mBrotherId = brotherId;
    }

    public String getCallStatus() {
        return mCallStatus;
    }

    public void setCallStatus(String callStatus) {
        mCallStatus = callStatus;
    }

    public String getCallstate() {
        return mCallstate;
    }

    public void setCallstate(String callstate) {
        mCallstate = callstate;
    }

    public Object getEstimatedCost() {
        return mEstimatedCost;
    }

    public void setEstimatedCost(String estimatedCost) {
        mEstimatedCost = estimatedCost;
    }

    public Object getEstimatedtime() {
        return mEstimatedtime;
    }

    public void setEstimatedtime(String estimatedtime) {
        mEstimatedtime = estimatedtime;
    }

    public String getRemarks() {
        return mRemarks;
    }

    public void setRemarks(String remarks) {
        mRemarks = remarks;
    }

    public String getTockenNo() {
        return mTockenNo;
    }

    public void setTockenNo(String tockenNo) {
        mTockenNo = tockenNo;
    }

    public String getTransactionNo() {
        return mTransactionNo;
    }

    public void setTransactionNo(String transactionNo) {
        mTransactionNo = transactionNo;
    }

}
