// Stand-in for the vendor network SDK (android.taobao.apirequest): plain HTTP through HttpURLConnection.
package android.taobao.apirequest;

import java.util.Map;

/** How a request is sent: method, body and extra headers. */
public class ApiProperty {
    boolean post;
    byte[] postData;
    Map<String, String> headers;

    public void setPost(boolean post) {
        this.post = post;
    }

    public void setPostData(byte[] postData) {
        this.postData = postData;
    }

    public void setConnectionHeader(Map<String, String> headers) {
        this.headers = headers;
    }
}
