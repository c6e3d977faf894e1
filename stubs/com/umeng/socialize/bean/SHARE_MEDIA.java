/* Stand-in for the Umeng SDK (analytics and share services, not served). */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, QQ, QZONE, MORE, SMS, EMAIL, FLICKR, FOURSQUARE, TUMBLR,
    POCKET, PINTEREST, INSTAGRAM, GOOGLEPLUS, YNOTE, EVERNOTE
}
