// Stand-in for the GDT SDK's LoadAdParams: request extras, which the stand-in's ads do not read.
package com.qq.e.comm.constants;

import java.util.Map;

public class LoadAdParams {
    public void setDevExtra(Map<String, String> devExtra) {
    }
}
