// Stand-in for the GDT SDK's NegativeFeedbackListener: told when a person's complaint about an ad went through.
package com.qq.e.comm.listeners;

public interface NegativeFeedbackListener {
    void onComplainSuccess();
}
