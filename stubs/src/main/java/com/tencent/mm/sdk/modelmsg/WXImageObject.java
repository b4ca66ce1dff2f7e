// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelmsg.WXImageObject), which no registry
// serves.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;
}
