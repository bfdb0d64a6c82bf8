/* Stand-in for the QQ open SDK, which can't be had here (see com/tencent/tauth/Tencent.java). */
package com.tencent.connect.share;

public class QQShare {
}
