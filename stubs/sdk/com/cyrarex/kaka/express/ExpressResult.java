// Stand-in for the vendor SDK's courier tracking bean (com.cyrarex.kaka.express): one tracking entry.
package com.cyrarex.kaka.express;

import java.io.Serializable;

public class ExpressResult implements Serializable {
    private static final long serialVersionUID = 1L;
    public String time;
    public String context;
}
