// Stand-in for the vendor network SDK (android.taobao.apirequest): plain HTTP through HttpURLConnection.
package android.taobao.apirequest;

/** The transport result: HTTP status and body. */
public class ApiResult {
    public int resultCode;
    public byte[] bytedata;

    public ApiResult(int resultCode, byte[] bytedata) {
        this.resultCode = resultCode;
        this.bytedata = bytedata;
    }

    public boolean isSuccess() {
        return resultCode == 200 && bytedata != null;
    }
}
