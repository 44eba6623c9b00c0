// Stand-in for the Facebook SDK's share content base (see com.facebook.CallbackManager).
package com.facebook.share.model;

public abstract class ShareContent {
}
